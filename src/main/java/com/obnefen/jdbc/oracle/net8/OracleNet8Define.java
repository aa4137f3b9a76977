package com.obnefen.jdbc.oracle.net8;

/**
 * Protocol constants. The packet types are compared with the type byte at offset 4 of each packet
 * header.
 */
public class OracleNet8Define
{
    private static String footprint = "$Revision:   3.5.1.0  $";

    /* PACKET TYPES */
    public final static int NSPTCN   =1;	//Connect
    public final static int NSPTAC   =2;	//Accept
    public final static int NSPTAK   =3;
    public final static int NSPTRF   =4;
    public final static int NSPTRD   =5;
    public final static int NSPTDA   =6;	//DAta packet
    public final static int NSPTNL   =7;	//NuLL packet 
    public final static int NSPTAB   =9;	//abort
    public final static int NSPTRS   =11;
    /**
     * If a marker packet arrives while a value continues into the next packet, the reader raises
     * error 1018.
     */
    public final static int NSPTMK   =12;//MarKer
    public final static int NSPTAT   =13;//ATtention
    public final static int NSPTCNL  =14;
    public final static int NSPTHI   =19;


    /* Oracle Types Action    */
    public final static int TTINOMORE=  -1;

    /* Oracle Types Buffer Codes - Application wide and Global */
    public final static int TTIPRO=   1;     // PRO TTC code
    public final static int TTIDTY=   2;     // DTY TTC code
    public final static int TTIFUN=   3;     // FUN TTC code
    public final static int TTIOER=   4;     // OER TTC code

    public final static int TTIRXH=   6;      // RXH TTC code
    public final static int TTIRXD=   7;      // RXD TTC code
    public final static int TTIRPA=   8;      // PA TTC code
    public final static int TTISTA=   9;      // STA TTC code
    public final static int TTIIOV=   11;     // IOV TTC code
    public final static int TTIUDS=   12;     // UDS TTC code;
    public final static int TTIOAC=   13;     // OAC TTC code
    public final static int TTILOBD=  14;     // Lob data
    public final static int TTIANO=  222;



    //  Type of Fns for v8 and v6 oci
    public final static int FUN_O3LOGA  =82; 
    public final static int FUN_O3LOGON =81;
    public final static int FUN_OOPEN   =2;	
    public final static int FUN_OCLOSE  =8;
    public final static int FUN_OLOGOFF =9;
    public final static int FUN_OCOMON  =12;
    public final static int FUN_OCOMOFF =13;
    public final static int FUN_OCOMMIT =14;
    public final static int FUN_OROLLBACK =15;
    public final static int FUN_OCANCEL =20;
    public final static int FUN_OVERSION=59;
    public final static int FUN_OALL7   =71;
    public final static int FUN_ODNY    =98;
    public final static int FUN_OLOBOPS =96;
    public final static int FUN_OAUTHENTICATE_GETENCRYPTIONKEY = 118;
    public final static int FUN_OAUTHENTICATE_LOGON = 115;
    public final static int FUN_OJTASTARTEND = 103;
    public final static int FUN_OJTATRAN = 104;
    public final static int FUN_ORPC = 67;
    
    //	JTA operation codes
    public final static byte JTA_OP_START = 1;
    public final static byte JTA_OP_COMMIT = 1;
    public final static byte JTA_OP_ROLLBACK = 2;
    public final static byte JTA_OP_END = 2;
    public final static byte JTA_OP_PREPARE = 3;
    public final static byte JTA_OP_FORGET = 5;
    
    
	// List of oracle types
	public static final int ORA_FIXED_CHAR = 999;
	public static final int ORA_CHAR = 0x60;
	public static final int ORA_VARCHAR = 0x01;
	public static final int ORA_LONG = 0x08;
	public static final int ORA_NUMBER = 0x02;
	public static final int ORA_VARNUM = 0x06;
	public static final int ORA_ROWID2 = 0x0B;
	public static final int ORA_RAW = 0x17;
	public static final int ORA_LONG_RAW = 0x18;
	public static final int ORA_ROWID = 0x68;
	public static final int ORA_RESULT_SET = 0x66;
	public static final int ORA_DATE = 0x0C;
	public static final int ORA_BLOB = 0x71;
	public static final int ORA_CLOB = 0x70;
	public static final int ORA_BFILE = 0x72;
	public static final int ORA_NAMED_TYPE = 0x6D;
	public static final int ORA_REF_TYPE = 0x6F;
	// Oracle timestamp, timezone and local timezone types
	public static final int ORA_TIMESTAMP = 0xB4;
	public static final int ORA_TIMESTAMPTZ = 0xB5;
	public static final int ORA_TIMESTAMPLTZ = 0xE7;
    public final static int ORA_BINARY_FLOAT=100;
    public final static int ORA_BINARY_DOUBLE=101;
    public final static int ORA_XMLTYPE = 0x7d7;
    public final static int ORA_PLSQL_INDEX_TABLE = 998;
}

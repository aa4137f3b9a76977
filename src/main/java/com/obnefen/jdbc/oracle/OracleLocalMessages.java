/*
 * Defines this driver's message numbers on top of the base message class. The values form one
 * chain: the first is 7001 and each later constant is the one before plus one, so the last,
 * ERR_CONNECTION_REFUSED_BAD_SERVICENAME, is 7034. Inserting a constant anywhere but the end
 * shifts the number of every constant after it.
 */
package com.obnefen.jdbc.oracle;

import com.obnefen.jdbc.base.BaseLocalMessages;

public class OracleLocalMessages extends BaseLocalMessages
{

  static private String footprint=   "$Revision:   3.15.1.3  $";

  /**
   * Start of the chain; changing this value moves all 34 codes by the same amount.
   */
  public final static int CANNOT_CLOSE_SOCKET=7001;
  public final static int NET8_PROTOCOL_ERROR=CANNOT_CLOSE_SOCKET+1;
  public final static int NET8_PWDENCRYPTION_ERROR=NET8_PROTOCOL_ERROR+1;
  public final static int OPERATION_CANCELLED=NET8_PWDENCRYPTION_ERROR+1;// 7004
  public final static int WRN_FRACTIONAL_TRUNCATION=OPERATION_CANCELLED+1;  // 7005
  public final static int ERR_MAX_ONE_LONGTYPE_PARAM=WRN_FRACTIONAL_TRUNCATION+1; // 7006
  public final static int ERR_PROCEDURECALLPARSINGFAILURE=ERR_MAX_ONE_LONGTYPE_PARAM+1;
  public final static int ERR_BFILE_IS_READONLY=ERR_PROCEDURECALLPARSINGFAILURE+1;
  public final static int ERR_TIL_NOT_SUPPORTED=ERR_BFILE_IS_READONLY+1;
  public final static int ERR_LONGPARAM_IN_COMPLEX_SQL=ERR_TIL_NOT_SUPPORTED+1;
  public final static int ERR_BAD_PARAMS_FOR_STORED_PROC_CALL=ERR_LONGPARAM_IN_COMPLEX_SQL+1;
  public final static int ERR_SERVERNAME_REQUIRED=ERR_BAD_PARAMS_FOR_STORED_PROC_CALL+1;
  /**
   * The five XA codes run from 7013 to 7018.
   */
  public final static int ERR_XA_GENERIC_ERROR=ERR_SERVERNAME_REQUIRED+1;
  public final static int ERR_XA_INVALID_XA_FLAG=ERR_XA_GENERIC_ERROR+1;
  public final static int ERR_XA_INVALID_XID=ERR_XA_INVALID_XA_FLAG+1;
  public final static int ERR_XA_NOT_SUPPORTED_FOR_SERVER_VERSION=ERR_XA_INVALID_XID+1;
  public final static int ERR_XA_CANT_PREPARE_BEFORE_END=ERR_XA_NOT_SUPPORTED_FOR_SERVER_VERSION+1;
  public final static int ERR_XA_INVALID_TIMEOUT_VALUE=ERR_XA_CANT_PREPARE_BEFORE_END+1;
  public final static int WRN_USERNAME_WAS_UPPERCASED=ERR_XA_INVALID_TIMEOUT_VALUE+1;
  public final static int ERR_INVALID_SERVERTYPE=WRN_USERNAME_WAS_UPPERCASED+1;
  /**
   * The tnsnames parsing and lookup codes are 7021 through 7024.
   */
  public final static int UNABLE_TO_PARSE_TNSNAMES_FILE=ERR_INVALID_SERVERTYPE+1;
  public final static int TNS_NAMES_ACCESS_ERROR=UNABLE_TO_PARSE_TNSNAMES_FILE+1;
  public final static int SERVER_NAME_NOT_FOUND=TNS_NAMES_ACCESS_ERROR+1;
  public final static int NO_TCP_ADDRESS_FOUND=SERVER_NAME_NOT_FOUND+1;
  public final static int ERR_MISSING_CONN_INFO=NO_TCP_ADDRESS_FOUND+1;
  public final static int ERR_CONFLICTING_CONN_INFO=ERR_MISSING_CONN_INFO+1;
  /**
   * The connection-refused codes are 7027 to 7029; the service-name variant sits apart at 7034.
   */
  public final static int ERR_CONNECTION_REFUSED_GENERIC=ERR_CONFLICTING_CONN_INFO+1;
  public final static int ERR_CONNECTION_REFUSED_BAD_SID=ERR_CONNECTION_REFUSED_GENERIC+1;
  public final static int ERR_CONNECTION_REFUSED_NO_SUITABLE_HANDLER=ERR_CONNECTION_REFUSED_BAD_SID+1;
  public final static int ERR_NUMERIC_OVERFLOW=ERR_CONNECTION_REFUSED_NO_SUITABLE_HANDLER+1;
  public final static int ERR_NUMERIC_UNDERFLOW=ERR_NUMERIC_OVERFLOW+1;
  public final static int ERR_INVALID_CODE_PAGE_OVERRIDE=ERR_NUMERIC_UNDERFLOW+1;
  public final static int ERR_FAILED_TO_CREATE_TRANSLITERATOR=ERR_INVALID_CODE_PAGE_OVERRIDE+1;
  /**
   * Last link of the chain at 7034; a new code should be added after it as this value plus one.
   */
  public final static int ERR_CONNECTION_REFUSED_BAD_SERVICENAME=ERR_FAILED_TO_CREATE_TRANSLITERATOR+1;

}

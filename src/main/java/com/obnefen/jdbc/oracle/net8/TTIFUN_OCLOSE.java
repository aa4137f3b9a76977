package com.obnefen.jdbc.oracle.net8;

import com.obnefen.util.UtilException;

/**
 * Closes cursor cid; the request is the two-byte id and the reply carries no data.
 */
public class TTIFUN_OCLOSE extends TTIFUNDataPacket{

  private static String footprint="$Revision:   3.2.1.0  $";

  private short cid;

  public TTIFUN_OCLOSE(short cid) {

    TTCCode=0x03;
    FUNCode=0x08;
    this.cid = cid;
  }

  // release request function - used to close a cursor
  public void streamOut(OracleDataConsumer consumer)  throws UtilException {
    consumer.writeB2(cid);
  }

  // no data streaming in
  public void streamIn(OracleDataProvider provider) throws UtilException {
  }

}

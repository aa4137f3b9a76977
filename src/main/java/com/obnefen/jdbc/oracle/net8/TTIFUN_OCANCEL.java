package com.obnefen.jdbc.oracle.net8;

import com.obnefen.util.UtilException;

/**
 * Sends only the cursor id; the reply has no body to read.
 */
public class TTIFUN_OCANCEL extends TTIFUNDataPacket {
  private static String footprint="$Revision:   3.2.1.0  $";

  private short cid;

  public TTIFUN_OCANCEL(short cid) {
    TTCCode=0x03;
    FUNCode=0x14; // 20 Decimal
    this.cid = cid;
  }

  // initialize function
  public void reset(short cid) {
    TTCCode=0x03;
    FUNCode=0x14; // 20 Decimal
    this.cid = cid;
  }

  // streamOut used to build the request
  public void streamOut(OracleDataConsumer consumer) throws UtilException {
    consumer.writeB2(cid);
  }

  // streamIn used to read reply
  public void streamIn(OracleDataProvider provider) throws UtilException {
  }
}

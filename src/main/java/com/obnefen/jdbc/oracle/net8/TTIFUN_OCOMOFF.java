package com.obnefen.jdbc.oracle.net8;

import com.obnefen.util.UtilException;

/**
 * An empty request body; the function code alone asks the server to turn commit off.
 */
public class TTIFUN_OCOMOFF extends TTIFUNDataPacket{
  private static String footprint="$Revision:   3.1.2.0  $";

  public TTIFUN_OCOMOFF() {
    TTCCode=0x03;
    FUNCode=0x0D;
  }

  // commit off function - request commit off
  public void streamOut(OracleDataConsumer consumer) throws UtilException {
  }

  // no data streaming in
  public void streamIn(OracleDataProvider provider) throws UtilException {
  }

}

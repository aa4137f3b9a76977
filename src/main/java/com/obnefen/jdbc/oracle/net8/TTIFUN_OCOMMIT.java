/*
 * Sends a commit request with TTC code 0x03 and function code 0x0E; it writes no body and reads
 * nothing from the reply.
 */
package com.obnefen.jdbc.oracle.net8;

import com.obnefen.util.UtilException;

public class TTIFUN_OCOMMIT extends TTIFUNDataPacket{
  private static String footprint="$Revision:   3.1.2.0  $";

  public TTIFUN_OCOMMIT() {
    TTCCode=0x03;
    FUNCode=0x0E;
  }

  // commit function
  public void streamOut(OracleDataConsumer consumer) throws UtilException {
  }

  // no data streaming in
  public void streamIn(OracleDataProvider provider) throws UtilException {
  }

}

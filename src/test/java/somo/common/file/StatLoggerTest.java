/*
 * Parses a summary CSV bundled beside this test through readTotalStats, passing no trip file list,
 * and checks that a result comes back.
 */
package somo.common.file;

import java.io.InputStream;

import org.junit.Assert;
import org.junit.Test;

import somo.common.TripStats;

/**
 * Summary logging tests
 */
public class StatLoggerTest {

   @Test
   public void testReadTotalStats() {
      InputStream is = getClass().getResourceAsStream("120120174852000_trc.csv");
      TripStats ts = StatLogger.readTotalStats(is, null);
      System.out.println("TRIP STATS:" + ts);
      Assert.assertNotNull(ts);
   }

}

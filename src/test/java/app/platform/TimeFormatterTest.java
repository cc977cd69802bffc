package app.platform;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeFormatterTest {

    @Test
    public void playTimesShowMinutesAndSecondsAndHoursFromAnHourUp() {
        assertEquals("00:00", TimeFormatter.format(-20));
        assertEquals("01:05", TimeFormatter.format(65_999));
        assertEquals("59:59", TimeFormatter.format(3_599_999));
        assertEquals("1:00:01", TimeFormatter.format(3_601_000));
        assertEquals("12:34:56", TimeFormatter.format(((12 * 60 + 34) * 60 + 56) * 1000L));
    }
}

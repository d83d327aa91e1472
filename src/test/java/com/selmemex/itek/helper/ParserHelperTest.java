/*
 * Checks ParserHelper's decoding of 20-byte band packets: a history slot, the screen totals and
 * battery, and the firmware text. Each test builds a packet with the command byte first and the
 * fields after it, and expects multi-byte numbers to be read big-endian and unsigned.
 */
package com.selmemex.itek.helper;

import static org.junit.Assert.assertEquals;

import com.selmemex.itek.been.HistoryHour;
import com.selmemex.itek.been.ScreenData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/**
 * The band's packets as laid out in ParserHelper: all numbers unsigned and big-endian.
 */
@RunWith(RobolectricTestRunner.class)
public class ParserHelperTest {

	@Test
	public void historyPacketGivesItsSlotAndUnsignedValues() {
		// The bytes after the command are year 26 (2026), month 12, day 31 and 23:40. Steps are
		// 0xC350 = 50000, kcal 0x8001 = 32769, whose high bit shows it is read unsigned, and sleep
		// move is 0xC8 = 200.
		byte[] packet = packet(ParserHelper.CMD_HOUR, 26, 12, 31, 23, 40, 0xC3, 0x50, 0x80, 0x01, 0xC8);
		HistoryHour history = ParserHelper.parserHistoryValue(packet);

		Calendar slot = Calendar.getInstance();
		slot.clear();
		slot.set(2026, Calendar.DECEMBER, 31, 23, 40, 0);
		assertEquals(slot.getTimeInMillis(), history.getDate().getTimeInMillis());
		assertEquals(50000, history.getStep());
		assertEquals(32769, history.getBurn());
		assertEquals(200, history.getSleepMove());
	}

	@Test
	public void screenPacketGivesTodaysTotalsAndBattery() {
		// Steps take three bytes, 0x0186A0 = 100000, calories two, 0xFFFE = 65534, then battery
		// 100. Byte 18 must carry MARK_SCREEN.
		byte[] packet = packet(ParserHelper.CMD_SCREEN, 0x01, 0x86, 0xA0, 0xFF, 0xFE, 100);
		packet[18] = ParserHelper.MARK_SCREEN;
		ScreenData screen = ParserHelper.parserScreenValue(RuntimeEnvironment.getApplication(), packet);

		// The screen packet has no date, so it is dated with CalendarHelper.getToday.
		assertEquals(CalendarHelper.getToday().getTimeInMillis(), screen.getDate().getTimeInMillis());
		assertEquals(100000, screen.getStep());
		assertEquals(65534, screen.getCalories());
		assertEquals(100, screen.getBattery());
	}

	@Test
	public void firmwareTextEndsAtTheFirstZeroOrAfter17Characters() {
		byte[] packet = packet(ParserHelper.CMD_FIRMWARE);
		// The text starts at byte 1, and the zero bytes after "V1.0.2" end it.
		System.arraycopy("V1.0.2".getBytes(), 0, packet, 1, 6);
		assertEquals("V1.0.2", ParserHelper.parserFirmwareValue(packet));

		byte[] full = packet(ParserHelper.CMD_FIRMWARE);
		System.arraycopy("ABCDEFGHIJKLMNOPQRS".getBytes(), 0, full, 1, 19);
		// 19 letters fill bytes 1 to 19, but only the first 17 are kept.
		assertEquals("ABCDEFGHIJKLMNOPQ", ParserHelper.parserFirmwareValue(full));
	}

	/** A 20-byte packet starting with the given bytes, the rest 0. */
	private static byte[] packet(int... bytes) {
		byte[] packet = new byte[20];
		for (int i = 0; i < bytes.length; i++) {
			// The cast lets values above 127, such as 0xC3, be passed as ints.
			packet[i] = (byte) bytes[i];
		}
		return packet;
	}
}

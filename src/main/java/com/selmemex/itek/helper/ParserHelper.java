package com.selmemex.itek.helper;

import android.content.Context;

import com.selmemex.itek.been.HistoryHour;
import com.selmemex.itek.been.ScreenData;

import java.util.Calendar;

/**
 * Reads the band's replies. Every packet on the communication characteristic (0xfff1), both ways,
 * is 20 bytes; numbers are unsigned and big-endian, unused bytes are 0. Byte 0 is the command.
 *
 * <pre>
 * Commands the app writes (ITEKBLEService):
 *   0x01 sync      1-6 the phone's clock: year-2000, month 1-12, day, hour, minute, second.
 *                  The band sets its clock and answers with the history packet of its current
 *                  20-minute slot.
 *   0x02 hour      1 n, the hour n hours ago (0 = this hour, as CalendarHelper.get72HourMap).
 *                  The band answers with 3 history packets, the slots :00, :20 and :40.
 *   0x03 screen    The band answers with a screen packet.
 *   0x04 firmware  The band answers with a firmware packet.
 *   0x05 unit      1 distance unit (0 metric, 1 US), 2 hour display (12 or 24). No answer.
 *   0x06 notify    1 notify type (1 the band pushes screen packets, 2 normal). No answer.
 *
 * History packet (answer to 0x01 and 0x02, byte 0 repeats the command):
 *   1-5 slot start: year-2000, month 1-12, day, hour, minute (0, 20 or 40)
 *   6-7 steps, 8-9 calories burnt, 10 sleep movement 0-255 (CalculateHelper.getSleepPattern)
 *   19  1 when the band lost power since the last sync (answer to 0x01 only)
 *
 * Screen packet (answer to 0x03, and pushed by the band in notify type 1):
 *   1-3 today's steps, 4-5 today's calories, 6 battery percent, 10-17 always 0, 18 0x0F
 *
 * Firmware packet (answer to 0x04):
 *   1-17 the version text in ASCII, ended by the first 0
 * </pre>
 */
public class ParserHelper {

	public static final byte CMD_SYNC = 0x01;
	public static final byte CMD_HOUR = 0x02;
	public static final byte CMD_SCREEN = 0x03;
	public static final byte CMD_FIRMWARE = 0x04;
	public static final byte CMD_UNIT = 0x05;
	public static final byte CMD_NOTIFY = 0x06;
	/** byte 18 of a screen packet */
	public static final byte MARK_SCREEN = 0x0F;

	/**
	 * 解析20分钟历史数据
	 */
	public static HistoryHour parserHistoryValue(byte[] value) {
		Calendar cal = Calendar.getInstance();
		cal.set(2000 + u(value, 1), u(value, 2) - 1, u(value, 3), u(value, 4), u(value, 5), 0);
		cal.set(Calendar.MILLISECOND, 0);

		HistoryHour historyHour = new HistoryHour();
		historyHour.setDate(cal);
		historyHour.setStep(u(value, 6) << 8 | u(value, 7));
		historyHour.setBurn(u(value, 8) << 8 | u(value, 9));
		historyHour.setSleepMove(u(value, 10));
		return historyHour;
	}

	/**
	 * 解析屏幕数据(今天的总步数、卡路里和电量). The packet carries no date: it is dated today.
	 * context is not read.
	 */
	public static ScreenData parserScreenValue(Context context, byte[] value) {
		ScreenData screen = new ScreenData();
		screen.setDate(CalendarHelper.getToday());
		screen.setStep(u(value, 1) << 16 | u(value, 2) << 8 | u(value, 3));
		screen.setCalories(u(value, 4) << 8 | u(value, 5));
		screen.setBattery(u(value, 6));
		return screen;
	}

	/**
	 * 解析固件版本
	 */
	public static String parserFirmwareValue(byte[] value) {
		int end = 1;
		while (end < 18 && value[end] != 0) {
			end++;
		}
		return new String(value, 1, end - 1);
	}

	private static int u(byte[] value, int index) {
		return value[index] & 0xFF;
	}
}

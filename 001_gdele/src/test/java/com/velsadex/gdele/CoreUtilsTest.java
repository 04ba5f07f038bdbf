/*
 * Unit tests for SessionManager and DateTimerUtil that need no server. The session test runs on a
 * mock request and checks that the id reads 0 before an admin is stored and again after removal.
 * The date test compares against java.time formats computed at the same moment.
 */
package com.velsadex.gdele;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.velsadex.gdele.core.SessionManager;
import com.velsadex.gdele.pojo.Admin;
import com.velsadex.gdele.utils.DateTimerUtil;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class CoreUtilsTest {

	@Test
	public void sessionManagerStoresReadsAndRemovesTheAdmin() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		assertEquals(0, SessionManager.getSessionUserId(request));
		Admin admin = new Admin();
		admin.setAdminid(7);
		SessionManager.setSessionUser(request, admin);
		assertSame(admin, SessionManager.getSessionUser(request));
		assertEquals(7, SessionManager.getSessionUserId(request));
		SessionManager.removeSessionUser(request);
		assertEquals(0, SessionManager.getSessionUserId(request));
	}

	@Test
	public void dateTimerUtilGivesOneBasedMonthsAndDays() {
		DateTimeFormatter month = DateTimeFormatter.ofPattern("yyyyMM");
		assertEquals(YearMonth.now().format(month), DateTimerUtil.currentMonth(0));
		// An offset of -1 gives last month, so in January the expected value is December of the
		// previous year.
		assertEquals(YearMonth.now().minusMonths(1).format(month), DateTimerUtil.currentMonth(-1));
		assertEquals(LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE), DateTimerUtil.currentDay());
	}
}

package calvitec.com.game.battle;

class GameClock
{
	public static int year;
	public static int month;
	public static int day;
	public static int dayPart;
	public static int subDayProgress;
	/**
	 * Indexed by month 1..12. nextDay never reads index 0 for a valid month. February always has
	 * 28 days.
	 */
	public static int[] daysInMonth = new int[] { 90, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

	/**
	 * Return a key combining year and month, with months from 10 on capped at 9
	 */
	public static int getMonthKey()
	{
		// Months 10 to 12 share digit 9. Year 3, month 11 gives 39, the same as month 9.
		if(month < 10)
			return year * 10 + month;
		return year * 10 + 9;
	}

	/**
	 * Advance the calendar by the given number of days
	 */
	public static void advanceDays(int count)
	{
		// A count of 0 or less still advances one day.
		if(count > 1)
		{
			for(int i = 0; i < count; i++)
				nextDay();
		}
		else
			nextDay();
	}

	/**
	 * Set all date components and reset sub-day progress
	 */
	public static void setDate(int y, int m, int d, int dp)
	{
		year = y;
		month = m;
		day = d;
		dayPart = dp;
		subDayProgress = 0;
	}

	/**
	 * Move forward one day, wrapping to next month if needed
	 */
	public static void nextDay()
	{
		day++;
		if(day > daysInMonth[month])
		{
			day = 1;
			month++;
			if(month > 12)
			{
				month = 1;
				year++;
			}
		}
	}

	/**
	 * Advance the day part by the requested amount
	 */
	public static void advanceDayParts(int count)
	{
		if(count > 1)
		{
			for(int i = 0; i < count; i++)
				advanceDayPart();
		}
		else
			advanceDayPart();
	}

	/**
	 * Move to the next day part, advancing the day when parts overflow
	 */
	public static void advanceDayPart()
	{
		dayPart++;
		// There are three day parts, 0 to 2. The part after 2 wraps to 0 on the next day.
		if(dayPart > 2)
		{
			dayPart = 0;
			nextDay();
		}
	}

	/**
	 * Accumulate sub-day progress for time passing within a part
	 */
	public static void addProgress(int amount)
	{
		subDayProgress += amount;
		// Overflow past 100 is discarded. 90 + 30 leaves 0, not 20, and at most one part is
		// advanced per call.
		if(subDayProgress >= 100)
		{
			subDayProgress = 0;
			advanceDayPart();
		}
	}

	/**
	 * Move to the next month, wrapping into the next year if needed
	 */
	public static void nextMonth()
	{
		month++;
		if(month > 12)
		{
			month = 1;
			year++;
		}
	}
}

/*
 * Evaluates one named calendar or user condition against a HebrewDateCalculation. The constructor
 * maps a name, matched case-insensitively and often in several spellings, to a numeric id, and
 * splits an optional comma-separated argument into parameters; testCondition then switches on that
 * id. Many cases shift or step the passed date object, and the object keeps that shift after the
 * call. The other methods sort ids for alerting: alertOnChange, alwaysAlertOnShow and checkElse
 * give a fixed answer per id, while checkAlertChange also compares today with an earlier day for
 * ids 7 and 8.
 */
package nl.fenrato.tefilot.service_pieces;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import nl.fenrato.tefilot.HebrewDateCalculation;

public class Condition {


	/**
	 * Set by setConditionIdByName; 0 means the name was not recognised, and testCondition then
	 * returns false.
	 */
	private int my_condition_id; 
	/**
	 * Stays null unless an argument was given; ids 9, 20 and 21 read it, so those names need an
	 * argument.
	 */
	private ArrayList<String> parameters = null; 
	/**
	 * Copied in by the enclosing OrCondition before each test; when true, most date cases call
	 * fixDateForNgarbiet first, and id 9 uses its own morning rule instead.
	 */
	public boolean is_hebrew_next_day = false; 
	/**
	 * Read only by id 3: when set, tachanun must also hold on the following day.
	 */
	public boolean check_tachanun_next_day = false; 
	
	/**
	 * Static, so one setting applies to every instance; it is passed to the holiday checks that
	 * take an in_israel flag.
	 */
	public static boolean in_israel = false; 
	/**
	 * Static like in_israel and false until set; only ids 25 and 26 read it.
	 */
	public static boolean is_man; 
	
	/**
	 * Leaves parameters null, so it only suits ids whose case does not read them.
	 */
	public Condition(int condition_id) {
		my_condition_id = condition_id; 
	}
	
	public Condition(String condition_name, String argument) {
		setConditionIdByName(condition_name); 
		if (argument != null) {
			addParameters(argument);
		}
	}

	/**
	 * Checks the names in order and stops at the first match; 'Chanukah' gives id 1 and 'weekday'
	 * gives 9. A name is compared whole, so spaces around it in the condition text stop it from
	 * matching.
	 */
	public void setConditionIdByName(String condition_name) {
		if (condition_name.equalsIgnoreCase("hanuka") || condition_name.equalsIgnoreCase("hanukah") 
				|| condition_name.equalsIgnoreCase("chanoeka") || condition_name.equalsIgnoreCase("chanoekah")
				|| condition_name.equalsIgnoreCase("chanuka")|| condition_name.equalsIgnoreCase("chanukah")) {
			my_condition_id = 1; 
			return; 
		}
		if (condition_name.equalsIgnoreCase("purim") || condition_name.equalsIgnoreCase("poeriem")) {
			my_condition_id = 2; 
			return; 
		}
		
		if (condition_name.equalsIgnoreCase("tahanun") || condition_name.equalsIgnoreCase("tachanoen") 
				|| condition_name.equalsIgnoreCase("tehinot") || condition_name.equalsIgnoreCase("techinot")) {
			my_condition_id = 3; 
			return; 
		}
		
		if (condition_name.equalsIgnoreCase("tanganit") || condition_name.equalsIgnoreCase("tanganiet") 
				|| condition_name.equalsIgnoreCase("ta'aniet") || condition_name.equalsIgnoreCase("ta'anit")
				 || condition_name.equalsIgnoreCase("taaniet") || condition_name.equalsIgnoreCase("taanit")
				 || condition_name.equalsIgnoreCase("fast") || condition_name.equalsIgnoreCase("vastendag")) {
			my_condition_id = 4; 
			return; 
		}
		if (condition_name.equalsIgnoreCase("10days") || condition_name.equalsIgnoreCase("10_days")) {
			my_condition_id = 5; 
			return;
		}
		
		if (condition_name.equalsIgnoreCase("rosh_chodish") || condition_name.equalsIgnoreCase("rosh_chodesh")
			|| condition_name.equalsIgnoreCase("roshchodish") || condition_name.equalsIgnoreCase("roshchodesh") ) {
			my_condition_id = 6; 
			return; 
		}
		
		
		if (condition_name.equalsIgnoreCase("winter")) {
			my_condition_id =  7; 
			return; 
		}

		if (condition_name.equalsIgnoreCase("barech_ngalenu")) {
			my_condition_id =  8; 
			return; 
		}
		
		if (condition_name.equalsIgnoreCase("dow") || condition_name.equalsIgnoreCase("weekday") ) {
			my_condition_id =  9; 
			return; 
		}
		if (condition_name.equalsIgnoreCase("all_purim") ) {
			my_condition_id = 10; 
			return; 
		}
		if (condition_name.equalsIgnoreCase("jangale_wejabo") ) {
			my_condition_id = 11; 
			return; 
		}
		if (condition_name.equalsIgnoreCase("selichot") ) {
			my_condition_id = 12; 
			return; 
		}
		if (condition_name.equalsIgnoreCase("ngomer") ) {
			my_condition_id = 13; 
			return; 
		}
		if (condition_name.equalsIgnoreCase("sukot") ) {
			my_condition_id = 14; 
			return; 
		}
		if (condition_name.equalsIgnoreCase("pesach") ) {
			my_condition_id = 15; 
			return;
		}
		if (condition_name.equalsIgnoreCase("chol_hamongid") ) {
			my_condition_id = 16; 
			return;
		}
		if (condition_name.equalsIgnoreCase("hoshangana_raba") ) {
			my_condition_id = 17; 
			return;
		}
		if (condition_name.equalsIgnoreCase("9ab") ||  condition_name.equalsIgnoreCase("9av") ) {
			my_condition_id = 18; 
			return;
		}	
		
		if (condition_name.equalsIgnoreCase("parasa") ) {
			my_condition_id = 19; 
			return;
		}	
		if (condition_name.equalsIgnoreCase("date") ) {
			my_condition_id = 20; 
			return;
		}	
		if (condition_name.equalsIgnoreCase("date_range") ) {
			my_condition_id = 21; 
			return;
		}	
		if (condition_name.equalsIgnoreCase("ish_yehudi") ) {
			my_condition_id = 22; 
			return;
		}	
		if (condition_name.equalsIgnoreCase("musaf") ) {
			my_condition_id = 23; 
			return;
		}
		if (condition_name.equalsIgnoreCase("week_has_festival") ) {
			my_condition_id = 24; 
			return;
		}
		
		if (condition_name.equalsIgnoreCase("woman") ) {
			my_condition_id = 25; 
			return;
		}	
		if (condition_name.equalsIgnoreCase("man") ) {
			my_condition_id = 26; 
			return;
		}	
		
		if (condition_name.equalsIgnoreCase("yom_haatzmaut") ) {
			my_condition_id = 27; 
			return;
		}	

		if (condition_name.equalsIgnoreCase("yom_yerushalayim") ) {
			my_condition_id = 28; 
			return;
		}

		if (condition_name.equalsIgnoreCase("yehi_shem") ) {
			my_condition_id = 29; 
			return;
		}
		
		
		// Any other name ends here with id 0.
		my_condition_id = 0;
	}
	
	/**
	 * Returns the result of the case for my_condition_id. Cases that call fixDateForNgarbiet,
	 * forward or back do not restore the date, so callers sharing the object see the moved date
	 * afterwards.
	 */
	public boolean testCondition(HebrewDateCalculation date_calculation) {
		boolean ret = false; 
		switch (my_condition_id) {
			case 1: // Hanuka
				if (is_hebrew_next_day) date_calculation.fixDateForNgarbiet(); 
				ret = date_calculation.isHanukah(); 
				break; 
				
			case 2: // Purim
				if (is_hebrew_next_day) date_calculation.fixDateForNgarbiet(); 
				ret = date_calculation.isPurim(); 
				break; 
				
			case 3: // Tehinot
				ret =  date_calculation.isTahanun();
				// Steps forward only when today already qualifies, so the result is true only when
				// both today and tomorrow have tachanun.
				if (ret && check_tachanun_next_day ) {
					date_calculation.forward(); 
					ret = date_calculation.isTahanun(); 
				} 
				break; 
			case 4: // Taanit
				if (is_hebrew_next_day) date_calculation.fixDateForNgarbiet(); 
				ret = date_calculation.isTanganit(); 
				break; 
			case 5: // 10 days
				if (is_hebrew_next_day) date_calculation.fixDateForNgarbiet(); 
				ret = date_calculation.isNgaseretYemeTeshunga(); 
				break; 
			case 6: // Rosh chodesj
				if (is_hebrew_next_day) date_calculation.fixDateForNgarbiet(); 
				ret = date_calculation.isRoshHodesh(); 
				break; 
			case 7: // Mashiebh haroeach
				if (is_hebrew_next_day) date_calculation.fixDateForNgarbiet(); 
				ret = date_calculation.isMashiebHaroeach(); 
				break; 
			case 8: // barech ngalenu
				if (is_hebrew_next_day) date_calculation.fixDateForNgarbiet(); 
				ret = date_calculation.isBarechNgalenu(in_israel); 
				break; 
			
			case 9: // dow 
				// The dow check steps back one day only before noon (Calendar.AM), instead of calling
				// fixDateForNgarbiet like the other cases.
				if (is_hebrew_next_day && Calendar.getInstance().get(Calendar.AM_PM) == Calendar.AM) date_calculation.back();
				// Each parameter is a day number in the same numbering as getDayOfWeek; the
				// argument '2,5' matches either of those two days. The AM test above reads the
				// device's current clock, not the time held in date_calculation.
				for (int i =0; i<parameters.size(); i++) {
 					if (date_calculation.getDayOfWeek() == Integer.parseInt(parameters.get(i) )) {
 						ret = true; 
 						break; 
 					}
 				}
				break;
				
			case 10: // all_Purim (shushan and Purin)
				if (is_hebrew_next_day) date_calculation.fixDateForNgarbiet(); 
				// True on either Purim or Shushan Purim.
				if (date_calculation.isPurim() || date_calculation.isPurimShushan()	) ret = true; 
				break;
			case 11: // jangale_wejabo
				if (is_hebrew_next_day) date_calculation.fixDateForNgarbiet(); 
				if (date_calculation.isRoshHodesh() || date_calculation.isCholHamonged(in_israel)) ret = true; 
				break;
			
			case 12: // selichot 
				if (is_hebrew_next_day) date_calculation.fixDateForNgarbiet(); 
				ret = date_calculation.isSelichot(); 
				break; 
			
			case 13: // ngomer 
				if (is_hebrew_next_day) date_calculation.fixDateForNgarbiet(); 
				ret = date_calculation.isNgomer(); 
				break; 
			
			case 14: 
				if (is_hebrew_next_day) date_calculation.fixDateForNgarbiet(); 
				ret = date_calculation.isSukot(in_israel); 
				break; 
			case 15: 
				if (is_hebrew_next_day) date_calculation.fixDateForNgarbiet(); 
				ret = date_calculation.isPesach(in_israel); 
				break; 
			case 16: 
				if (is_hebrew_next_day) date_calculation.fixDateForNgarbiet(); 
				ret = date_calculation.isCholHamonged(in_israel); 
				break; 
			// Ids 17 and 18 ignore is_hebrew_next_day and test the date as given.
			case 17: 
				ret = date_calculation.isHoshanganaRaba();
				break;
			case 18: 
				ret = date_calculation.is9Ab();
				break;
			case 19: // mentioning the parasa
				// True on Monday or Thursday or on any of the listed special days; no parameters
				// are read.
				if ( date_calculation.getDayOfWeek() == Calendar.MONDAY || date_calculation.getDayOfWeek() == Calendar.THURSDAY || date_calculation.isRoshHodesh() 
						|| date_calculation.isHanukah() || date_calculation.isPurim() || date_calculation.isCholHamonged(in_israel) || date_calculation.isTanganit())
					ret = true;
				else
					ret = false;
				break;
			case 20: // date 
				if (is_hebrew_next_day) date_calculation.fixDateForNgarbiet(); 
				ret = false; 
				for (int i =0; i<parameters.size(); i++) {
 					// Each parameter is a month and a day separated by '-', '/' or '.'; '7/15'
 					// matches Hebrew month 7, day 15, and any matching entry makes the result
 					// true.
 					String [] parts = parameters.get(i).split("[-\\/\\.]");
 					if (date_calculation.getHebrewMonth() == Integer.parseInt(parts[0]) &&
 							date_calculation.getHebrewDate() == Integer.parseInt(parts[1]) )
 					{
 						ret = true; 
 					}
 				}
				break;
			case 21: // date range
				if (is_hebrew_next_day) date_calculation.fixDateForNgarbiet(); 
				ret = false; 
				// Parameters are read in start,end pairs; a trailing unpaired entry is skipped
				// because the loop stops at size-1. The first matching pair returns true at once;
				// if no pair matches, the result stays false.
				for (int i =0; i<parameters.size()-1; i=i+2) {
 					String [] parts = parameters.get(i).split("[-\\/\\.]");
 					String [] parts_end = parameters.get(i+1).split("[-\\/\\.]");
 					
 					int month_start = Integer.parseInt(parts[0]);
 					int month_end = Integer.parseInt(parts_end[0]);
 					int date_start = Integer.parseInt(parts[1]);
 					int date_end = Integer.parseInt(parts_end[1]);
 					
 					//the months are different
 					if (month_start <  month_end) {
 						 						
 						// The starting month matches
 						if (date_calculation.getHebrewMonth() == month_start ) {
 							// Everything after the start date works
 							if (date_calculation.getHebrewDate() >= date_start) {
 								// For the pair '3.10,5.20', month 3 matches from day 10, all of
 								// month 4 matches, and month 5 matches up to day 20.
 								return true;
 							}
 						}
 						// The conditions has calendars from the in between months
 						else if ( date_calculation.getHebrewMonth() >  month_start ) {
 							// If we change the day in between to those months we're good
 							if ( date_calculation.getHebrewMonth() ==  month_end){
 								if (date_calculation.getHebrewDate() <= date_end) {
 									return true;
 								}
 							}
 							// not in the end month but in between months 
 							else if (date_calculation.getHebrewMonth() <  month_end ) {
 								return true;
 							}
 						}
 					}
 					// same months
 					else if (month_start ==  month_end) {
 						// For '3.10,3.20', only month 3, days 10 through 20 inclusive, match.
 						if (month_start == date_calculation.getHebrewMonth()) {
 							//date matches
 							if (date_calculation.getHebrewDate()  >= date_start && 
 									date_calculation.getHebrewDate() <= date_end ) {
 								return true;		
 							}
 						}
 					}
 					// cross month condition, wrapping around the end of the month numbering
 					else if ((date_calculation.getHebrewMonth() == month_start && 
 								date_calculation.getHebrewDate() >= date_start) ||
 								date_calculation.getHebrewMonth() > month_start) {
 						// Reached only when month_start is greater than month_end; for '12.25,2.5'
 						// this accepts month 12 from day 25 on and every month above 12.
 						return true; 
 					}
 					else if ((date_calculation.getHebrewMonth() < month_end) ||
 								(date_calculation.getHebrewMonth() == month_end && date_calculation.getHebrewDate() <= date_end)
 							){
 						// For the same pair, this accepts every month below 2 and month 2 up to
 						// day 5.
 						return true; 
 					}
 				}
				break;
			case 22: // ish yehudi
				ret = false; 
				// In a leap year the span runs from month 12 after day 13 through month 13 before
				// day 15; otherwise it is month 12 before day 15. A match returns at once, and
				// is_hebrew_next_day is not used.
				if (date_calculation.isHebrewLeapYear()) {
					if ( (date_calculation.getHebrewMonth() == 12 && date_calculation.getHebrewDate() > 13)
							|| (date_calculation.getHebrewMonth() == 13 && date_calculation.getHebrewDate() < 15 ) )
								return true; 
				}
				else {
					if (date_calculation.getHebrewMonth() == 12 && date_calculation.getHebrewDate() < 15 )
						return true; 
				}
				break; 
				
			case 23: // musaf
				if (date_calculation.isRoshHodesh() || date_calculation.isHanukah() || date_calculation.isCholHamonged(in_israel))
					ret = true; 
				else
					ret = false; 
				break; 
			case 24: // week has festival
				if (date_calculation.isCholHamonged(in_israel)  ) {
					ret  = true; 
					break;
				}
				
				// Scans the following days, starting tomorrow, until getDayOfWeek reaches
				// Calendar.SUNDAY. From a Wednesday it tests Thursday, Friday and Saturday, then
				// stops on Sunday without testing it, and the date object is left on that Sunday.
				date_calculation.forward(); 
				while ( date_calculation.getDayOfWeek() > Calendar.SUNDAY) {
					if (date_calculation.isFestival(in_israel))
						ret = true;
					date_calculation.forward(); 
				}
				break; 
			case 25: // woman
 				// Reads the static is_man flag, so the date plays no part in the result.
 				ret = !is_man; 
 				break;
			case 26: // man
				ret =  is_man; 
				break;
				
			case 27: // yom ha'atzmaut
				if (is_hebrew_next_day) date_calculation.fixDateForNgarbiet(); 
				ret = date_calculation.isYomHaatsmaut(); 
				break; 
			case 28: // yom yerushalayim 
				if (is_hebrew_next_day) date_calculation.fixDateForNgarbiet(); 
				ret = date_calculation.isYomYerushalayim(); 
				break; 
			case 29: // Yehi Shem		
				if (is_hebrew_next_day) date_calculation.fixDateForNgarbiet(); 
				// True on Sunday; on other days, true unless it is a selichot day.
				if (date_calculation.getDayOfWeek() == Calendar.SUNDAY)  {
 					ret = true; 
 				}
				else if (date_calculation.isSelichot() ) {
 					ret = false; 
 				}
				else {
					ret = true; 
				}
				break; 
			default: 
				ret = false; 
		} 
		
		return ret; 
	}
	
	public void addParameters(String params) {
		// Replaces any earlier list. Entries are not trimmed, so the argument must have no spaces
		// around its commas for the Integer.parseInt calls to accept them.
		parameters = new ArrayList<String>(Arrays.asList(params.split(",")) ); 
	}

	// should we alert when the condition changes in a day 
	public boolean alertOnChange() {
		// False for the unknown id 0, tachanun (3), day of week (9), yehi_shem (29) and the
		// woman/man checks (25, 26); true for every other id.
		if ( my_condition_id == 0 ||
			my_condition_id ==  3 ||
			my_condition_id ==  9 ||
			my_condition_id == 29||
			my_condition_id == 25 || my_condition_id == 26 )
			return false; 
		else
			return true;
	}
	
	// should we alert even if there is no change in the value when there is a daily check 
	public boolean alwaysAlertOnShow() {
		// False for ids 7, 8, 25, 26 and 29; true otherwise, including the unknown id 0.
		if ( my_condition_id ==  7 ||
				my_condition_id ==  8 ||
				my_condition_id == 29||
				my_condition_id == 25 || my_condition_id == 26 )
				return false; 
			else
				return true;
	}
	
	public boolean checkAlertChange(HebrewDateCalculation date_calculation,int interval) {
		// Tests the current date first; this test may already have moved date_calculation.
		boolean today_ans = testCondition(date_calculation);
		
		// if the conditions is true and we always want to show it even if it is on for more than a day. 
		if (today_ans && alwaysAlertOnShow() )
			return true; 
							
		// only check on future stuff: 
		// Winter, or barech
		if (my_condition_id ==  7 ||
			my_condition_id ==  8 ) {
			// For ids 7 and 8, steps back interval days and tests again. With interval 1, winter
			// being true today but false yesterday returns true; with interval 0 the loop does
			// nothing and the same date is tested again.
			for (int i =0; i<interval; i++) {
				date_calculation.back();
			}
			boolean day_before_ans = testCondition(date_calculation);
			if (today_ans != day_before_ans ) {
				return true; 
			}
		}
		// Every other id reaches here when today's result is false, or when its id is not shown
		// every day.
		return false; 
	}
	
	public boolean checkElse() {
		// True only for ids 7 and 8, the same pair that checkAlertChange compares across days.
		if (my_condition_id ==  7 ||
				my_condition_id ==  8 )
			return true; 
		else
			return false; 
				
	}
}

/*
 * The OR level under AndCondition: the text is split on '|', and each piece becomes a Condition
 * built with the same argument. testCondition returns true at the first condition that passes. The
 * two flags are copied into each condition just before it is tested, and the alert queries also
 * return true as soon as any condition does.
 */
package nl.fenrato.tefilot.service_pieces;

import java.util.ArrayList;

import nl.fenrato.tefilot.HebrewDateCalculation;

public class OrCondition {

	private ArrayList<Condition> my_conditions=new ArrayList<Condition>(); 
	public boolean is_hebrew_next_day =false; 
	public boolean check_tachanun_next_day = false; 


	
	public OrCondition(String cond_text, String argument) {
		//or, basically loop through the OR conditions 
		String [] splits = cond_text.split("\\|");
					
		for (String split: splits) {
			my_conditions.add(new Condition(split,argument));
		}
	}

	// Test all (ORING them)
	public boolean testCondition(HebrewDateCalculation date_calculation) {
		// Ors all the conditions together. 
		
		for (int i =0; i < my_conditions.size(); i++) {
			my_conditions.get(i).is_hebrew_next_day =  is_hebrew_next_day; 
			my_conditions.get(i).check_tachanun_next_day = check_tachanun_next_day; 
			// Stops at the first condition that passes. The shared date_calculation keeps any date
			// shift made by the conditions tested before it.
			if (my_conditions.get(i).testCondition(date_calculation) == true) return true; 
		}
		return false; 
	}
	
	public boolean checkAlertChange(HebrewDateCalculation date_calculation, int interval) {
		for (int i =0; i < my_conditions.size(); i++) {
			// Conditions after the first one that returns true are not asked, so their own
			// stepping back of the date does not happen.
			if (my_conditions.get(i).checkAlertChange(date_calculation, interval)) return true; 
		}
		return false; 
	}
	
	
	public boolean alertOnChange() {
		for (int i =0; i < my_conditions.size(); i++) {
			if (my_conditions.get(i).alertOnChange() ) return true; 
		}
		return false; 
	}
	public boolean alwaysAlertOnShow() {
		for (int i =0; i < my_conditions.size(); i++) {
			if (my_conditions.get(i).alwaysAlertOnShow()) return true; 
		}
		return false; 	
	}
	public boolean checkElse() {
		for (int i =0; i < my_conditions.size(); i++) {
			if (my_conditions.get(i).checkElse()) return true; 
		}
		return false;
	}
	
}

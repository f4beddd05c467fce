/*
 * Turns a condition text into an AND of OR groups: the text is split on '&', each piece becomes an
 * OrCondition, and testCondition passes only if every group passes. The two public flags are
 * copied into each group just before that group is tested, so they must be set here before calling
 * testCondition. The alert queries return true as soon as any group reports true.
 */
package nl.fenrato.tefilot.service_pieces;

import java.util.ArrayList;

import nl.fenrato.tefilot.HebrewDateCalculation;

public class AndCondition {
	
	private ArrayList<OrCondition> my_conditions=new ArrayList<OrCondition>(); 
	public boolean is_hebrew_next_day =false; 
	public boolean check_tachanun_next_day = false; 


	
	public AndCondition(String cond_text, String argument) {
		//or, basically loop through the OR conditions 
		String [] splits = cond_text.split("\\&");
					
		for (String split: splits) {
			// The same argument text goes to every group and from there to every single condition.
			my_conditions.add(new OrCondition(split,argument));
		}
	}

	// Test all (ANDING them)
	public boolean testCondition(HebrewDateCalculation date_calculation) {
		// Ands all the conditions together. 
		
		for (int i =0; i < my_conditions.size(); i++) {
			my_conditions.get(i).is_hebrew_next_day =  is_hebrew_next_day; 
			my_conditions.get(i).check_tachanun_next_day = check_tachanun_next_day; 
			// Stops at the first group that fails, so later groups are not tested. The same
			// date_calculation object is handed to each group, so any date shift made by an
			// earlier group is still in effect for the next one.
			if (my_conditions.get(i).testCondition(date_calculation) == false) return false; 
		}
		return true; 
	}
	
	public boolean checkAlertChange(HebrewDateCalculation date_calculation, int interval) {
		for (int i =0; i < my_conditions.size(); i++) {
			if (my_conditions.get(i).checkAlertChange(date_calculation,interval)) return true; 
		}
		return false; 
	}
	public boolean alertOnChange() {
		for (int i =0; i < my_conditions.size(); i++) {
			if (my_conditions.get(i).alertOnChange()) return true;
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

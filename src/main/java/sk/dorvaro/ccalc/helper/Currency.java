/*
 * Plain holder for one parsed rate: code, display name, rate value and its reciprocal ivalue as
 * Parser fills them; every field starts null.
 */
package sk.dorvaro.ccalc.helper;

/**********************************************************
 * Class for saving information about currencies
 */

public class Currency {
	public String curr = null;
	public String name = null;
	public Double value = null;
	public Double ivalue = null;

	public Currency() {

	}

	public Currency(String curr, String name, Double value, Double ivalue) {
		this.curr = curr;
		this.name = name;
		this.value = value;
		this.ivalue = ivalue;
	}
}

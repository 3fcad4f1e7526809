package sk.dorvaro.ccalc.helper;

/**********************************************************
 * Class for saving information about currencies
 */

public class Currency {
	/**
	 * Parser sets ivalue to 1 / value. All fields stay null after the empty constructor.
	 */
	public String curr = null;
	public String name = null;
	public Double value = null;
	public Double ivalue = null;

	public Currency() {

	}

	public Currency(String curr2, String name2, Double value2, Double ivalue2) {
		curr = curr2;
		name = name2;
		value = value2;
		ivalue = ivalue2;
	}
}

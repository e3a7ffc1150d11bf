/*
 * Stands in for net.sf.classifier4J.ITokenizer of Classifier4J, which no reachable registry
 * serves. Only the member that com.sylelix.search.DefaultTokenizer implements.
 */
package net.sf.classifier4J;

public interface ITokenizer {

	/**
	 * Splits input into its words.
	 */
	public String[] tokenize(String input);
}

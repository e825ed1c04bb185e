/*
 * ArrayList of transactions with a Gson parser. Valid JSON gives a list whose null fields become
 * empty strings; malformed JSON is logged and gives an empty list.
 */
package com.rensario.encchat.celcom;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.rensario.encchat.util.AppLogger;

import java.util.ArrayList;

class TransactionList extends ArrayList<Transaction> {
	
	public static TransactionList parse(String jsonString) {
		TransactionList list = null;
		Gson gson = new Gson();
		
		try {
			list = gson.fromJson(jsonString, TransactionList.class);
			// Gson returns null for null or empty input, so an empty list is used in its place.
			if (list == null) list = new TransactionList();
			for (Transaction tran : list) {
				tran.fillDefaults();
			}
		} catch (JsonSyntaxException e) {
			AppLogger.logException(TransactionHistory.TAG, e);
			e.printStackTrace();
			list = new TransactionList();
		}
		
		return list;
	}
}

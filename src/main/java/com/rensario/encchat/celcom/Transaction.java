/*
 * Gson model for one transaction-history row; each field maps to the JSON key in its annotation
 * and is kept as a string.
 */
package com.rensario.encchat.celcom;

import com.google.gson.annotations.SerializedName;

class Transaction {
	@SerializedName("transaction_date")
	String transactionDate;
	
	@SerializedName("transaction_method")
	String transactionMethod;
	
	@SerializedName("service")
	String service;
	
	@SerializedName("amount")
	String amount;
	
	@SerializedName("status")
	String status;
	
	/**
	 * Instances come only from Gson deserialization, which can use this private constructor.
	 */
	private Transaction() {
		
	}
	
	/**
	 * Replaces each missing field with an empty string, so the adapter can set text without null
	 * checks.
	 */
	final void fillDefaults() {
		if (this.transactionDate == null) {
			transactionDate = "";
		}
		
		if (this.transactionMethod == null) {
			transactionMethod = "";
		}
		
		if (this.status == null) {
			status = "";
		}
		
		if (this.service == null) {
			this.service = "";
		}
		
		if (this.amount == null) {
			this.amount = "";
		}
	}
}

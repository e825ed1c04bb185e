/*
 * Eight activation states: OK, five NOK_ variants, UNREAD_TNC and FORCE_UPDATE.
 */
package enc.dallas.krypto.activation;

public enum ActivationStatus {
	UNREAD_TNC,
	FORCE_UPDATE,
	OK,
	NOK_NOACC,
	NOK_PAYMENTINCOMPLETE,
	NOK_DEFAULT,
	NOK_TERMINATED,
	NOK_EXPIRED;
}

/*
 * Unchecked exception that the HTTP helpers throw in place of checked I/O, interruption and
 * reflection failures.
 */
package br.gov.evvebex.ssi.user.federation.infra.exception;

public class DomainException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public DomainException(String msg, Exception e) {
		super(msg, e);
	}

	public DomainException(String msg) {
		super(msg);
	}
	
	public DomainException() {
	}

}

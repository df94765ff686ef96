package app.model;

/**
 * The agreement document that User/Agreement returns. Any field may be null.
 */
public class AgreementData {

	public String agreementId;
	public String title;
	public String content;
	public String type;
	public String version;
	public String language;
}

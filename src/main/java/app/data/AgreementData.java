/*
 * Plain mutable holder for a person's name, contact details and postal address.
 */
package app.data;

public class AgreementData {

	public String fullName;
	public String phone;
	public String email;
	public String address;
	public String city;
	public String postalCode;
}

/*
 * Stand-in for the SMS billing service that GameUtil.verifyAndMark asks before a paid offer is
 * granted. No billing service can be reached here, so every request is answered unpaid.
 */
public class LicenseVerifier {

	public static boolean verify(String code, String number) {
		return false;
	}
}

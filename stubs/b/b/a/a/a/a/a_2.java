/*
 * Stand-in for Google Sign-In's result reader: f.a(data) turns the intent a sign-in screen returns
 * into a sign-in result, successful only when the intent carries an account name.
 */
package b.b.a.a.a.a;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.e;

public class a_2 {
	public static final a_2 f = new a_2();

	public e a(Intent data) {
		if (data == null)
			return new e(null, "no sign-in result");
		String name = data.getStringExtra(com.google.android.gms.auth.api.signin.a_2.EXTRA_ACCOUNT_NAME);
		if (name == null)
			return new e(null, "no account chosen");
		return new e(new GoogleSignInAccount(name), null);
	}
}

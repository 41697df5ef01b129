/*
 * Opens requests built by AdvertRequest and checks them. The MD5 of the "key" field is the AES key
 * for decrypting the Base64 "data" field. The decrypted body must carry a fixed version and appId
 * and a token equal to TokenSigner applied to a query string. The test also checks that only
 * advice requests carry adviceType, and pins TokenSigner's output for a fixed input.
 */
package com.telbenex.sdk.advert.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.util.Base64;

import com.cyvolio.jsq.AppTestCase;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AdvertRequestTest extends AppTestCase {

	private static JSONObject open(JSONObject request) throws Exception {
		byte[] key = MessageDigest.getInstance("MD5").digest(request.getString("key").getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
		String data = request.getString("data");
		// The Base64 payload must be a single line; a line-wrapped encoding fails here.
		assertFalse(data.contains("\n"));
		JSONObject body = new JSONObject(new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), "UTF-8"));
		assertEquals("1.1", body.getString("version"));
		assertEquals("jsq-advert", body.getString("appId"));
		// With time "123" the signed source would be "version=1.1&appId=jsq-advert&time=123".
		String source = "version=1.1&appId=jsq-advert&time=" + body.getString("time");
		assertEquals(TokenSigner.sign(source), body.getString("token"));
		return body;
	}

	@Test
	public void requestsAreSignedAndEncrypted() throws Exception {
		AdvertRequest request = AdvertRequest.getInstance(RuntimeEnvironment.getApplication());
		assertFalse(open(request.buildRequest()).has("adviceType"));
		assertEquals("banner", open(request.buildAdviceRequest("banner")).getString("adviceType"));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", TokenSigner.sign("abc"));
	}
}

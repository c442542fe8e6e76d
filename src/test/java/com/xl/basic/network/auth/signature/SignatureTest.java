/*
 * Checks Signature.signUrl against an MD5 recomputed in the test the way a server would check it.
 * The cases are query signing, body signing and a secret supplied XOR-encoded with its key. The
 * last test checks which URLs SignatureData keeps and when two instances are equal.
 */
package com.xl.basic.network.auth.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class SignatureTest {

    /**
     * Lowercase hex zero-padded to 32 characters, since BigInteger drops leading zeros.
     */
    private static String md5(String s) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    /** The sign of a signed url, worked out the way the server checks it. */
    private static void assertSigned(String signed, String signedPairs, String secret) throws Exception {
        Uri uri = Uri.parse(signed);
        String nonce = uri.getQueryParameter("nonce");
        String ts = uri.getQueryParameter("ts");
        String expected = md5(signedPairs.replace("NONCE", nonce).replace("TS", ts) + secret);
        assertEquals(expected, uri.getQueryParameter("sign"));
    }

    @Test
    public void signUrlSignsSortedDecodedQueryOrBody() throws Exception {
        Signature signature = new Signature("s3cret");
        // Example: "b=x%20y&a=2" is signed as "a=2b=x y", with pairs sorted by name, values
        // decoded and no separators. The original query stays unchanged in the URL, with nonce and
        // ts appended.
        String get = signature.signUrl("http://h/p?b=x%20y&a=2");
        assertTrue(get.startsWith("http://h/p?b=x%20y&a=2&nonce="));
        assertSigned(get, "a=2b=x ynonce=NONCEts=TS", "s3cret");

        // With method "post" and a body, the body is signed as one pair named "body", and the
        // query gets only nonce, ts and sign.
        String post = signature.signUrl("http://h/p", "post", "{\"k\":1}");
        assertTrue(post.startsWith("http://h/p?nonce="));
        assertSigned(post, "body={\"k\":1}nonce=NONCEts=TS", "s3cret");
    }

    @Test
    public void obfuscatedSecretIsDecodedByXor() throws Exception {
        // The key repeats over the secret, so byte i is XORed with key[i % 2].
        byte[] key = {0x21, 0x7f};
        byte[] secret = "s3cret".getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < secret.length; i++) {
            secret[i] ^= key[i % key.length];
        }
        // Both secret and key are passed base64-encoded. Signing must match the plain "s3cret",
        // which shows the secret is decoded by XOR with the key.
        Signature signature = new Signature(Base64.encodeToString(secret, Base64.DEFAULT),
                Base64.encodeToString(key, Base64.DEFAULT));
        assertSigned(signature.signUrl("http://h/p?a=1"), "a=1nonce=NONCEts=TS", "s3cret");
    }

    @Test
    public void signatureDataKeepsOriginAndIsEqualBySignedUrlMethodAndBody() {
        // With a signature, getUrl holds the signed URL and getOriginUrl keeps the input.
        SignatureData signed = new SignatureData("http://h/p", "b", "POST", new Signature("k"));
        assertEquals("http://h/p", signed.getOriginUrl());
        assertTrue(signed.getUrl().startsWith("http://h/p?nonce="));

        SignatureData plain = new SignatureData("http://h/p", "b", "POST", null);
        assertEquals(plain, new SignatureData("http://h/p", "b", "POST", null));
        assertEquals(plain.hashCode(), new SignatureData("http://h/p", "b", "POST", null).hashCode());
        assertNotEquals(plain, new SignatureData("http://h/p", "c", "POST", null));
        assertNotEquals(plain, new SignatureData("http://h/p", "b", "PUT", null));
        // The signed instance differs from the plain one because their URLs differ.
        assertNotEquals(plain, signed);
    }
}

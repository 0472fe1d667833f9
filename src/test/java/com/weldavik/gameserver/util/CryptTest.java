/*
 * Checks that Crypt turns text into a different cipher string and restores it only under the same
 * key, and that a Base64 payload of three bytes decrypts to null.
 */
package com.weldavik.gameserver.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.apache.commons.codec.binary.Base64;
import org.junit.jupiter.api.Test;

class CryptTest
{
	@Test
	void decryptGivesTheTextBackOnlyWithTheSameKey()
	{
		Crypt crypt = new Crypt("secret");
		// Non-ASCII characters make the round trip cover more than plain ASCII text.
		String text = "Hello, 세계! 你好";
		String cipher = crypt.encrypt(text);

		assertNotEquals(text, cipher);
		assertEquals(text, crypt.decrypt(cipher));
		assertNotEquals(text, new Crypt("other").decrypt(cipher));
	}

	@Test
	void payloadOfOddLengthDecryptsToNull()
	{
		assertNull(new Crypt("secret").decrypt(Base64.encodeBase64String(new byte[] { 1, 2, 3 })));
	}
}

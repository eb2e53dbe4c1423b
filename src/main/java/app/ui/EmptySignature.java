package app.ui;

import java.security.MessageDigest;

/**
 * A shared instance whose digest adds no bytes, so every cache key using it hashes the same.
 */
public final class EmptySignature implements CacheKey {
	public static final EmptySignature instance = new EmptySignature();

	@Override
	public void updateDigest(MessageDigest messageDigest) {}

	@Override
	public String toString() {
		return "EmptySignature";
	}
}

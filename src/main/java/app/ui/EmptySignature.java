/*
 * Singleton Glide cache key that writes nothing into the disk cache digest, so the digest is left
 * unchanged.
 */
package app.ui;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

public final class EmptySignature implements Key {
	public static final EmptySignature instance = new EmptySignature();

	@Override
	public void updateDiskCacheKey(MessageDigest messageDigest) {}

	@Override
	public String toString() {
		return "EmptySignature";
	}
}

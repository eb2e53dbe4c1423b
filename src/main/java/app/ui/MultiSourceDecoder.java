/*
 * Implements SourceDecoder2 for three kinds of image source, chosen by sourceType: 0 is a
 * ByteBuffer and 1 is a ParcelFileDescriptor, both decoded through a Downsampler, while 2 is a
 * StreamSource turned into a BitmapResource with a BitmapPool. Both handles and decode branch on
 * the same field and cast source to the type of that branch. The Downsampler constructor stores
 * any sourceType it is given, while the BitmapPool constructor fixes it at 2.
 */
package app.ui;

import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.load.resource.bitmap.ImageReader;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

public class MultiSourceDecoder implements SourceDecoder2 {
	public final int sourceType;
	public final Object decoder;
	public MultiSourceDecoder(Downsampler FileDecoder, int sourceType) {
		this.sourceType = sourceType;
		switch (sourceType) {
			case 0:
				//ByteBuffer
				this.decoder = FileDecoder;
				break;
			case 1:
				//ParcelFileDescriptor
				this.decoder = FileDecoder;
				break;
			default: {
				this.decoder = FileDecoder;
				break;
			}
		}
	}
	public MultiSourceDecoder(BitmapPool FileDecoder) {
		//StreamSource
		this.sourceType = 2;
		this.decoder = FileDecoder;
	}
	@Override
	public boolean handles(Object source, EncodeOptions options) {
		switch (sourceType) {
			case 0: {
				final ByteBuffer buffer = (ByteBuffer) source;
				Objects.requireNonNull((Downsampler) decoder);
				return true;
			}
			case 1: {
				final ParcelFileDescriptor buffer = (ParcelFileDescriptor) source;
				Objects.requireNonNull((Downsampler) decoder);
				return true;
			}
			default: {
				final StreamSource streamSource = (StreamSource) source;
				return true;
			}
		}
	}
	@Override
	public Resource decode(Object source, int width, int height, EncodeOptions options) throws
		IOException {
		switch (sourceType) {
			case 0: {
				ByteBuffer buffer = (ByteBuffer) source;
				// reads the shared reference so its holder class is initialized
				AtomicReference cache = ByteBufferSources.animationCache;
				// The buffer is wrapped in BufferSource before being passed to the Downsampler
				// together with its static option value.
				ByteBufferSources.BufferSource bufferSource = new ByteBufferSources.BufferSource(buffer);
				return ((Downsampler) decoder).bFnKpuKAYnvpW0CDUZ3n2gpxTii7bsGtHy3rkMTH3FZqRYq4PylVNXv5Dkfl(bufferSource, width, height, options, Downsampler.n8EMnIx1XgLMHkCCf0J0gZmuiqzABz7ZgUrMHIhj6W9mDb5cABbETuH6y6hO_3);
			}
			case 1: {
				ParcelFileDescriptor buffer = (ParcelFileDescriptor) source;
				final Downsampler decoder = ((Downsampler) this.decoder);
				// The reader is built from the file descriptor and two fields of the same
				// Downsampler that then decodes it.
				ImageReader.ParcelFileDescriptorImageReader parcelSource = new ImageReader.ParcelFileDescriptorImageReader(buffer, decoder.n8EMnIx1XgLMHkCCf0J0gZmuiqzABz7ZgUrMHIhj6W9mDb5cABbETuH6y6hO_6, decoder.n8EMnIx1XgLMHkCCf0J0gZmuiqzABz7ZgUrMHIhj6W9mDb5cABbETuH6y6hO_9);
				return decoder.n8EMnIx1XgLMHkCCf0J0gZmuiqzABz7ZgUrMHIhj6W9mDb5cABbETuH6y6hO(parcelSource, width, height, options, Downsampler.n8EMnIx1XgLMHkCCf0J0gZmuiqzABz7ZgUrMHIhj6W9mDb5cABbETuH6y6hO_3);
			}
			default: {
				StreamSource buffer = (StreamSource) source;
				// The default branch casts decoder to BitmapPool, the type stored by the
				// single-argument constructor.
				return BitmapResource.obtain(buffer.getStream(), (BitmapPool) decoder);
			}
		}
	}
}

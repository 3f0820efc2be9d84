/*
 * Loads an image file into a BufferedImage using the first ImageIO reader that accepts it. When
 * that reader throws IIOException, it reads the raw raster instead, checks the JPEG's Adobe APP14
 * segment to decide how to fix the channels, and converts from the file's ICC profile, or a
 * bundled CMYK profile, into an RGB image. The two fields carry what the detection step found to
 * the conversion steps and are reset on each call. readImage wraps load and turns a null result,
 * which comes back when no reader accepts the file, into an ImageReadException.
 */
package com.taldelin.dralevia.ui.imageedit;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import javax.imageio.IIOException;
import javax.imageio.ImageIO;
import javax.imageio.stream.ImageInputStream;

import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.Sanselan;
import org.apache.sanselan.common.byteSources.ByteSourceFile;
import org.apache.sanselan.formats.jpeg.JpegImageParser;
import org.apache.sanselan.formats.jpeg.segments.UnknownSegment;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public final class ImageReader {
	
	// 1 = decoded normally, 2 = decoded from the raw raster, 3 = raw raster holds YCCK data
	private int jpegTransform = 1;
	private boolean hasAdobeMarker = false;
	
	public final BufferedImage load(File imageFile){
		try {
			
			BufferedImage bufferedImage = null;
			// Reset so that findings from a previously loaded file do not carry over.
			this.jpegTransform = 1;
			this.hasAdobeMarker = false;

			ImageInputStream iis = ImageIO.createImageInputStream(imageFile);
			try {
			Iterator<javax.imageio.ImageReader> readers = ImageIO.getImageReaders(iis);
			
			if (readers.hasNext()) {

				// pick the first available ImageReader
				javax.imageio.ImageReader reader = readers.next();

				reader.setInput(iis);

				try {
					bufferedImage = reader.read(0);
					
				} catch (IIOException exIIO) {

					// the default reader failed, so read the raw raster and convert it with an ICC profile
					UnknownSegment segment;

					this.jpegTransform = 2;

					// look for the Adobe APP14 segment
					ArrayList<?> appInfoSegments = new JpegImageParser().readSegments(new ByteSourceFile(imageFile),
									new int[] { 0xFFEE }, true);
					
					if (appInfoSegments != null && appInfoSegments.size() > 0) {
						segment = (UnknownSegment) appInfoSegments.get(0);

						byte bytes[] = segment.bytes;
						// An Adobe segment starts with the characters "Adobe" and needs at least
						// 12 bytes so that index 11, the transform flag, can be read.
						if (bytes.length >= 12 && bytes[0] == 'A' && bytes[1] == 'd' && bytes[2] == 'o'
								&& bytes[3] == 'b' && bytes[4] == 'e') {
							
							this.hasAdobeMarker = true;
							
							// cache the Adobe transform value
							int k = (bytes[11]) & 0xff;
							// A transform flag of 2 marks YCCK data; other values leave
							// jpegTransform at 2.
							if (k == 2) {
								
								this.jpegTransform = 3;
							}
						}
					}

					ICC_Profile profile = Sanselan.getICCProfile(imageFile);

					// read the undecoded pixel data
					WritableRaster wrRaster = (WritableRaster) reader.readRaster(0, null);
					Raster raster = wrRaster;

					// For YCCK both steps run: the conversion stores 255 minus each RGB value and
					// the inversion flips it back, so the first three bands end as RGB and K ends
					// as 255 minus K.
					if (this.jpegTransform == 3) {
						convertYccToInvertedRgb(wrRaster);
					}

					if (this.hasAdobeMarker) {
						invertRaster(wrRaster);
					}

					// fall back to the bundled CMYK profile
					if (profile == null) {
						// The bundle entry is turned into a file URL because
						// ICC_Profile.getInstance takes a file path.
						Bundle bundle = Platform.getBundle("com.taldelin.dralevia.ui");
						URL fileURL = bundle.getEntry("resources/files/ISOcoated_v2_300_eci.icc");
					    fileURL = FileLocator.toFileURL(fileURL);
					    
					    File file = new File(fileURL.getPath());
					    
						profile = ICC_Profile.getInstance(file.getAbsolutePath());
					}

					ICC_ColorSpace cs = new ICC_ColorSpace(profile);
					// The raw samples are converted from the ICC colour space into the sRGB space
					// of a new TYPE_INT_RGB image of the same size.
					bufferedImage = new BufferedImage(raster.getWidth(), raster.getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB);
					WritableRaster wr = bufferedImage.getRaster();
					ColorSpace tcs = bufferedImage.getColorModel().getColorSpace();
					ColorConvertOp cop = new ColorConvertOp(cs, tcs, null);
					cop.filter(raster, wr);
				} finally {
					// Disposed whether the read succeeded or the fallback threw.
					reader.dispose();
				}
			}
			} finally {
				if (iis != null) {
					iis.close();
				}
			}

			return bufferedImage;
		} catch (Throwable thrown) {
			// Checked exceptions such as IOException pass out unwrapped and undeclared.
			throw ImageReader.<RuntimeException>rethrowUnchecked(thrown);
		}
	}
	
	/**
	 * Treats the first three bands as Y, Cb and Cr. For example, Y=Cb=Cr=128 gives R, G and B of
	 * 128.5, truncated to 128, stored as 127. The K band is left as it is.
	 */
	private static void convertYccToInvertedRgb(WritableRaster raster) {

	    int h = raster.getHeight();
	    int w = raster.getWidth();
	    int numComponents = 4; // assumes YCCK
	    
	    // a row of YCCK pixels
	    int[] yccPixels = new int[w * numComponents];

	    for (int y = 0; y < h; y++) {

	        // get a row of YCCK pixels
	        raster.getPixels(0, y, w, 1, yccPixels);

	        int accessIndex = 0;

	        for (int x = 0; x < w; x++) {

	            // convert YCCK to inverted RGB
	            int Y = yccPixels[accessIndex];
	            int Cb = yccPixels[accessIndex + 1];
	            int Cr = yccPixels[accessIndex + 2];
	            int R = (int) (Y + 1.402 * Cr - 178.956);
	            int G = (int) (Y - 0.34414 * Cb - 0.71414 * Cr + 135.95984);
	            int B = (int) (Y + 1.772 * Cb - 226.316);
	            // Each channel is clamped to 0..255; for example Y=255 and Cr=255 give R of about
	            // 433, which becomes 255 and is stored as 0.
	            if (R < 0) {
	                R = 0;

	            } else if (R > 255) {
	                R = 255;
	            }
	            
	            if (G < 0) {
	                G = 0;
	            } else if (G > 255) {
	                G = 255;
	            }

	            if (B < 0) {
	                B = 0;
	            } else if (B > 255) {
	                B = 255;
	            }
	            
	            // overwrite the YCCK with INV_RGB values
	            // (K is passed unaltered)
	            yccPixels[accessIndex] = 255 - R;
	            yccPixels[accessIndex + 1] = 255 - G;
	            yccPixels[accessIndex + 2] = 255 - B;
	            
	            accessIndex += numComponents;
	        }
	        
	        raster.setPixels(0, y, w, 1, yccPixels);
	    }
	}
	
	/**
	 * Replaces every sample in all four bands with 255 minus its value, so 200 becomes 55.
	 */
	private static void invertRaster(WritableRaster raster) {
	   
	    int h = raster.getHeight();
	    int w = raster.getWidth();
	    int numComponents = 4; // Assumes YCCK
	    
	    // a row of pixels
	    int[] rowBuff = new int[w * numComponents];
	    
	    for (int y = 0; y < h; y++) {
	        
	        // get a row of pixels (as int)
	        raster.getPixels(0, y, w, 1, rowBuff);
	        
	        for (int i = 0; i < rowBuff.length; i++) {
	            rowBuff[i] = 255 - rowBuff[i];
	        }
	        
	        raster.setPixels(0, y, w, 1, rowBuff);
	    }
	}	

	/**
	 * Rethrows the given throwable without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// The cast to T is unchecked, so any Throwable is thrown without being wrapped; the
		// RuntimeException return type lets callers write throw on the call.
		throw (T) thrown;
	}

	/**
	 * Loads an image like {@link #load(File)}.
	 *
	 * @throws ImageReadException when the file cannot be decoded
	 */
	public final BufferedImage readImage(File imageFile) throws ImageReadException {
		BufferedImage image = load(imageFile);
		// A null image means no ImageIO reader accepted the file.
		if (image == null) {
			throw new ImageReadException("Cannot read image " + imageFile);
		}
		return image;
	}
}

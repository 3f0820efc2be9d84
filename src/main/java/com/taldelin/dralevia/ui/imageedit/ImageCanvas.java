/*
 * Shows an image on a scrollable SWT canvas for cropping, rotating and exporting, working on three
 * temporary copies of the opened file. f2 holds the full-size image that crops and rotations
 * change. loadImage fits f2 to the view and writes the result both to sourceFile, which is
 * painted, and to f3, the unrotated base for rotations. The fitting ratio kept in scale maps
 * on-screen selections back to full-size pixels. Listener classes handle mouse, scroll, resize and
 * paint events through the package-level fields.
 */
package com.taldelin.dralevia.ui.imageedit;

import com.taldelin.dralevia.core.support.FileSupport;
import com.taldelin.dralevia.ocr.OCRHelper;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import lombok.SneakyThrows;

import org.apache.commons.io.FileUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ScrollBar;

public final class ImageCanvas extends Canvas {

	/**
	 * SWT image of sourceFile that is painted. It is created lazily and replaced after each crop
	 * or rotation.
	 */
	Image image2;
	private String path ="";
	private BufferedImage image = null;
	/**
	 * Crop selection in canvas coordinates, set by the mouse tracker; null when nothing is
	 * selected.
	 */
	Rectangle rect;
	private GC gc=null;
	private File sourceFile = null;
	private File f2 = null;
	private File f3 = null;

	/**
	 * Image drawing position, the negated scroll-bar selections.
	 */
	final Point origin = new Point(0, 0); 
	/**
	 * Scroll offsets recorded when the selection was made.
	 */
	final Point rectOrigin = new Point(0, 0); 
	private int rotation =0;
	/**
	 * Quarter turns since loading or the last crop. Their difference is the net turn applied to
	 * f3.
	 */
	private int leftRot= 0;
	private int rightRot=0;
	
	/**
	 * Format name that ImageIO uses for every write of the working copies.
	 */
	private String iType="png";
	
	/**
	 * Scroll offsets kept equal to the bar selections by the scroll listeners.
	 */
	int offsetX = 0;
	int offsetY = 0;

	/**
	 * Full-size to displayed ratio from getMaxSize; 2.0 means one screen pixel spans two image
	 * pixels.
	 */
	private float scale = 1.0f;

	/**
	 * Client-area size recorded by the resize listener; getMaxSize fits into this size less two
	 * pixels.
	 */
	int viewWidth;
	int viewHeight;

	public ImageCanvas(Composite context, int style, String path) {
		super(context, SWT.H_SCROLL | SWT.V_SCROLL | SWT.NO_BACKGROUND);
		this.path = path;
		
		// The extension picks the ImageIO format; any unmatched extension keeps png.
		if(path.toLowerCase().endsWith(".jpg")||path.toLowerCase().endsWith(".jpeg")){
			iType = "png";
		}else if(path.toLowerCase().endsWith(".gif")){
			iType = "gif";
		}else if(path.toLowerCase().endsWith(".png")){
			iType = "png";
		}else if(path.toLowerCase().endsWith(".tiff")){
			iType = "tiff";
		}else if(path.toLowerCase().endsWith(".bmp")){
			iType = "bmp";
		}else if(path.toLowerCase().endsWith(".ico")){
			// ImageIO reads and writes no icons, so an icon's working copies are PNG files (below).
			iType = "png";
		}
		
		sourceFile = FileSupport.getTempFile("source");
		f2 = FileSupport.getTempFile("source_mod");
		f3 = FileSupport.getTempFile("screen_mod");
		
		try {
			FileUtils.copyFile(new File(path), sourceFile);
			FileUtils.copyFile(new File(path), f2);
			FileUtils.copyFile(new File(path), f3);
			// SWT loads the icon and saves it as PNG, and that PNG replaces all three copies.
			if(path.toLowerCase().endsWith(".ico")){
				ImageLoader icon = new ImageLoader();
				icon.load(path);
				icon.save(sourceFile.getAbsolutePath(), SWT.IMAGE_PNG);
				FileUtils.copyFile(sourceFile, f2);
				FileUtils.copyFile(sourceFile, f3);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		addPaintListener(new PaintHandler(this));

		addListener(SWT.MouseDown , new CropTrackerListener(this,context));

		final ScrollBar horizontal = getHorizontalBar();
		horizontal.addListener(SWT.Selection ,new HScrollListener(this,horizontal));

		final ScrollBar vertical = getVerticalBar();
		vertical.addListener(SWT.Selection , new VScrollListener(this,vertical));

		addListener(SWT.Resize ,new ResizeListener(this,horizontal,vertical));
	}


	/**
	 * Draws the image at the scroll origin and clears the area right of and below it, since
	 * NO_BACKGROUND leaves it uncleared. It then overlays the selection. If no image loads, it
	 * fills the whole area.
	 */
	void paintContent(GC context) {
		// A stored context tells update() that a paint has already happened.
		this.gc=context;
		if(image2 == null){
			image2 = loadImage(sourceFile.getAbsolutePath());		
		}
		final Rectangle clientArea = getBounds();
		if(image2 != null){

			if (rect != null){

				context.drawImage(image2, offsetX, offsetY);
			}			
			
			context.drawImage(image2, origin.x, origin.y);

			Rectangle imageBounds = image2.getBounds();
			int border = clientArea.width - imageBounds.width;
			if (border > 0) context.fillRectangle(imageBounds.width, 0, border, clientArea.height);
			border = clientArea.height - imageBounds.height;
			if (border > 0) context.fillRectangle(0, imageBounds.height, clientArea.width, border);

			if (rect != null){
				if(dispCrit()){
					// Dotted dark-gray outline with a half-transparent fill.
					context.setLineStyle(SWT.LINE_DOT);
					context.setForeground(context.getDevice().getSystemColor(SWT.COLOR_DARK_GRAY));
					context.setAlpha(0x80);
					Rectangle testRect = new Rectangle(rect.x, rect.y, rect.width, rect.height);
					context.drawRectangle(testRect);
					context.fillRectangle(testRect);
				}else{
					// When the view has scrolled since the selection was made, the selection is
					// not drawn.
					return;
				}
			}				
		}else{
			context.setClipping(clientArea);
			context.fillRectangle(clientArea);
		}
	}

	/**
	 * True only while the scroll offsets equal those recorded for the selection.
	 */
	private boolean dispCrit() {
		if(offsetX == rectOrigin.x && offsetY == rectOrigin.y){
			return true;
		}else{			
			return false;
		}
	}

	/**
	 * After flushing pending paints, repaints at once with a GC of its own that is then disposed,
	 * but only after a paint event has run.
	 */
	@Override
	public final void update(){
		super.update();
		if(this.gc==null)return;
		GC own = new GC(this);
		paintContent(own);
		own.dispose();
	}

	/**
	 * Resets the origin, reads the full-size f2 and scales it to the size getMaxSize picks for the
	 * view. It writes the result to sourceFile and f3 and returns a new SWT image of sourceFile.
	 */
	private Image loadImage(String fileName) {
		origin.x = origin.y = 0;
		if (image2 != null && !image2.isDisposed()) {
			image2.dispose();
			image2 = null;
		}

		image2 = new Image(getDisplay(), fileName);
		try {
			// sourceFile only supplies the dimensions for getMaxSize; the pixels come from f2.
			image = readImage(sourceFile); 
			int[] sn = getMaxSize(image);
			
			int resWidth =0;
			int resHeight = 0;
			
			try {
			resHeight = sn[1];
			resWidth = sn[0]; 
			
			BufferedImage before = readImage(f2);
				
			int t = before.getTransparency();
			
			// Opaque sources get an RGB buffer, and the rest keep their alpha in ARGB.
			int aci = BufferedImage.TYPE_INT_ARGB;
			if(t==BufferedImage.OPAQUE)aci = BufferedImage.TYPE_INT_RGB;
			BufferedImage after = new BufferedImage(resWidth, resHeight,aci);
			Graphics2D g = after.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);
			g.drawImage(before, 0, 0, resWidth, resHeight, null);
			g.dispose();
			image=after;
			ImageIO.write(image, iType, sourceFile);
			
			if (image2 != null && !image2.isDisposed()) {
				image2.dispose();
				image2 = null;
			}
			image2 = new Image(getDisplay(), sourceFile.getAbsolutePath());
			
			image = after;
			
		}catch (Exception aE){}
		
		ImageIO.write(image, iType, sourceFile);
		// Writing f3 here makes the fitted, unrotated picture the base for later rotations.
		ImageIO.write(image, iType, f3);
		
		image2 = new Image(getDisplay(), sourceFile.getAbsolutePath());
		
		} catch (IOException e) {
			e.printStackTrace();
		}
		return image2;
	}

	/**
	 * Crops the full-size image to the on-screen selection and refits the result for display. It
	 * does nothing when there is no selection.
	 */
	@SneakyThrows
	public final void cropSelection() throws IOException {		
		if(rect == null)return;
		int aX =rect.x;
		int aY = rect.y;
		int aH = rect.height;
		int aW=rect.width;
		
		//Adjust the crop width and height if it goes outside the image boundary
		if((rect.height+aY) > image2.getBounds().height){
			rect.height = image2.getBounds().height-aY;
			aH = rect.height;
		}
		if((rect.width+aX) > image2.getBounds().width){
			rect.width = image2.getBounds().width-aX;
			aW = rect.width;
		}
		
		// Screen coordinates times scale give full-size pixels. With scale 2.0, a selection at
		// (50,40) of 100x60 crops (100,80) of 200x120 from f2.
		int screenWidth =aX;
		int screenHeight =aY;
		screenWidth = (int) (screenWidth*scale);
		screenHeight = (int) (screenHeight*scale);
		aH = (int) (aH*scale);
		aW=(int) (aW*scale);		
		
		BufferedImage before = readImage(f2);
		
		before = OCRHelper.getInstance().crop(before, screenWidth, screenHeight, aW, aH);		
		image = before;
		
		ImageIO.write(image, iType, sourceFile);
					
		FileUtils.copyFile(sourceFile, f2);
		
		rect = null;
		offsetX = 0;
		offsetY = 0;
		// loadImage makes the cropped image the new unrotated screen copy (f3)
		leftRot = rightRot = 0;
		
		loadImage(sourceFile.getAbsolutePath());		
		updateScrollBars(getHorizontalBar(), getVerticalBar());			
		redraw();
	}


	/**
	 * For the jpg format name, a decoded image that is not TYPE_INT_RGB is redrawn onto one. A
	 * read error is printed and null is returned.
	 */
	private BufferedImage readImage(File f2){
		try {
			if(iType.equals("jpg")){
				BufferedImage bi1 = ImageIO.read(f2);
				if(bi1.getType()!= BufferedImage.TYPE_INT_RGB){
					int w = bi1.getWidth();
					int h = bi1.getHeight();
					BufferedImage bi2 = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
					Graphics gi = bi2.getGraphics();
					gi.drawImage(bi1, 0, 0, null);
					return bi2;
				}else{
					return bi1;
				}
			}else{
				return ImageIO.read(f2);
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	// Fits the image into the visible area and remembers the resulting scale factor.
	private int[] getMaxSize(BufferedImage image2) {
		int screenWidth = viewWidth; 
		int screenHeight = viewHeight;
		screenWidth-=2;
		screenHeight-=2;

		int rW = screenWidth;
		int rH = screenHeight;

		int bi_w=image2.getWidth();
		int bi_h=image2.getHeight();

		scale=1.0f;

		// Each branch fits one side to the view, then refits by the other side if that side still
		// overflows. With a view of 802x602 (800x600 usable), a 1600x900 image gives scale 2.0 and
		// 800x450, and a 400x300 image gives scale 0.5 and 800x600, so small images are enlarged.
		if(bi_w>bi_h){
			if(bi_w>rW){
				scale=bi_w/(float)(rW);
				rW=screenWidth;
				rH=(int) (bi_h/scale);
				
				if(rH>screenHeight){
					scale=bi_h/(float)(screenHeight);
					rH=screenHeight;
					rW=(int)(bi_w/scale);
				}
			}else{
				scale=bi_h/(float)(screenHeight);
				rH=screenHeight;
				rW=(int)(bi_w/scale);
				
				if(rW>screenWidth){
					scale=bi_w/(float)(screenWidth);
					rW=screenWidth;
					rH=(int) (bi_h/scale);					
				}
			}
			
		}else if(bi_h>rH){
			scale=bi_h/(float)(screenHeight);
			rH=screenHeight;
			rW=(int)(bi_w/scale);
			
			if(rW>screenWidth){
				scale=bi_w/(float)(screenWidth);
				rW=screenWidth;
				rH=(int) (bi_h/scale);					
			}
		}else{
			scale=bi_w/(float)(rW);
			rW=screenWidth;
			rH=(int) (bi_h/scale);
			
			if(rH>screenHeight){
				scale=bi_h/(float)(screenHeight);
				rH=screenHeight;
				rW=(int)(bi_w/scale);
			}
		}

		int[] ar = new int[2];
		ar[0] = rW;
		ar[1] =rH;
		return ar;
	}
	
	/**
	 * Turns f2 one step left and rebuilds sourceFile from f3 by the net turn, then reloads the SWT
	 * image and scroll bars.
	 */
	@SneakyThrows
	public final void rotateLeft2() throws IOException {
		leftRot++;
		
		// The sign of rightRot minus leftRot picks the direction, and its size modulo 4 gives the
		// steps. Three lefts and one right give two left steps.
		if(rightRot > leftRot){
			rotation= ( rightRot - leftRot );
			// f2 keeps the rotated full-size image and turns one step, while sourceFile is rebuilt
			// from the unrotated f3 with the total turn, so the screen copy does not pile up rotations.
			BufferedImage newImg =  OCRHelper.getInstance().rotateLeft(readImage(f2), 1);	
			ImageIO.write(newImg, iType, f2);	
			
			BufferedImage newImg2 = OCRHelper.getInstance().rotateRight(readImage(f3), (rotation % 4));	
			ImageIO.write(newImg2, iType, sourceFile);		
		}else if(rightRot <=  leftRot){
			rotation= ( leftRot - rightRot );
			BufferedImage newImg =  OCRHelper.getInstance().rotateLeft(readImage(f2), 1);	
			ImageIO.write(newImg, iType, f2);	
			
			BufferedImage newImg2 = OCRHelper.getInstance().rotateLeft(readImage(f3), (rotation % 4));	
			ImageIO.write(newImg2, iType, sourceFile);					
		}

		if(image2 != null && !image2.isDisposed()){
			image2.dispose(); 
			image2 = null;
		}	
		image2 = new Image(getDisplay(), sourceFile.getAbsolutePath());

		updateScrollBars(getHorizontalBar(), getVerticalBar());
		redraw();
	}	

	
	/**
	 * Mirror of rotateLeft2. One left followed by one right gives a net count of 0.
	 */
	@SneakyThrows
	public final void rotateRight2() throws IOException {
	
		rightRot++;

		if(rightRot > leftRot){
			rotation= ( rightRot - leftRot );
			BufferedImage newImg =  OCRHelper.getInstance().rotateRight(readImage(f2), 1);	
			ImageIO.write(newImg, iType, f2);	
			
			BufferedImage newImg2 = OCRHelper.getInstance().rotateRight(readImage(f3), (rotation % 4));	
			ImageIO.write(newImg2, iType, sourceFile);		
		}else if(rightRot <=  leftRot){
			rotation= ( leftRot - rightRot );
			BufferedImage newImg =  OCRHelper.getInstance().rotateRight(readImage(f2), 1);	
			ImageIO.write(newImg, iType, f2);	
			
			BufferedImage newImg2 = OCRHelper.getInstance().rotateLeft(readImage(f3), (rotation % 4));	
			ImageIO.write(newImg2, iType, sourceFile);					
		}
		
		if(image2 != null && !image2.isDisposed()){
			image2.dispose(); 
			image2 = null;
		}	
		image2 = new Image(getDisplay(), sourceFile.getAbsolutePath());
		updateScrollBars(getHorizontalBar(), getVerticalBar());
		redraw();		
	}

	/**
	 * Writes the full-size image from f2 to a new temporary file named after the opened file and
	 * returns its absolute path.
	 */
	@SneakyThrows
	public final String exportTempCopy() throws IOException {
		File orig = new File(path);
		String outp = FileSupport.getTempFile(orig.getName()).getAbsolutePath();
		image = readImage(f2);
		ImageIO.write(image, iType, new File(outp));
		return outp;
	}


	/**
	 * Sets each bar's maximum to the image size and its thumb to the visible part.
	 */
	final void updateScrollBars(ScrollBar horizontal, ScrollBar vertical) {
		if (image2 == null){
			image2 = loadImage(sourceFile.getAbsolutePath());		
		}

		final Rectangle rect = image2.getBounds();
		final Rectangle client = getClientArea();

		horizontal.setMaximum(rect.width);
		vertical.setMaximum(rect.height);
		horizontal.setThumb(Math.min(rect.width, client.width));
		vertical.setThumb(Math.min(rect.height, client.height));
		// A page value is how far the image overflows the area. When a selection reaches that far,
		// e.g. after the window grows, the origin follows it, and is set to 0 if the image now
		// fits.
		int hPage = rect.width - client.width;
		int vPage = rect.height - client.height;
		int hSelection = horizontal.getSelection();
		int vSelection = vertical.getSelection();
		if (hSelection >= hPage) {
			if (hPage <= 0) hSelection = 0;
			origin.x = -hSelection;
		}
		if (vSelection >= vPage) {
			if (vPage <= 0) vSelection = 0;
			origin.y = -vSelection;
		}
		redraw();
	}
}

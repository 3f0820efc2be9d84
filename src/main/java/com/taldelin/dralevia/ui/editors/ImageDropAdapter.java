package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.Media;
import com.taldelin.dralevia.core.model.MediaType;
import com.taldelin.dralevia.core.service.MediaService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.commands.PSVHandler;
import com.dralevia.ui.MediaType2;

import java.io.File;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;

/**
 * {@link ImageDropAdapter} is a {@link DropTargetAdapter} which will handle
 * image drop events onto the RecipeEditor. This class will attempt to attach
 * the image file to the recipe.
 */
final class ImageDropAdapter extends DropTargetAdapter {

	/**
	 * Attaches a dropped file to the open recipe as its image.
	 */
	ImageDropAdapter(RecipeEditor parent) {
		this.editor = parent;
	}

	private RecipeEditor editor;

	/**
	 * {@inheritDoc}
	 * <p>
	 * Makes sure that the filetransfer is supported, otherwise doesn't do
	 * anything.
	 * </p>
	 * 
	 * @see org.eclipse.swt.dnd.DropTargetListener#dragEnter(org.eclipse.swt.dnd
	 *      .DropTargetEvent)
	 */
	@Override
	public final void dragEnter(final DropTargetEvent event) {

		if (!FileTransfer.getInstance()
				.isSupportedType(event.currentDataType)) {
			return;
		}

		// Any allowed file drag is shown as a copy, so the source file is never moved.
		event.detail = DND.DROP_COPY;
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Makes sure that the filetransfer is supported, otherwise doesn't do
	 * anything.
	 * </p>
	 * 
	 * @see org.eclipse.swt.dnd.DropTargetListener#dragOperationChanged(org.eclipse
	 *      .swt.dnd.DropTargetEvent)
	 */
	@Override
	public final void dragOperationChanged(final DropTargetEvent event) {

		if (!FileTransfer.getInstance()
				.isSupportedType(event.currentDataType)) {
			return;
		}

		event.detail = DND.DROP_COPY;
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Makes sure that the filetransfer is supported, otherwise doesn't do
	 * anything.
	 * </p>
	 * 
	 * @see org.eclipse.swt.dnd.DropTargetListener#dragOver(org.eclipse.swt.dnd
	 *      .DropTargetEvent)
	 */
	@Override
	public final void dragOver(final DropTargetEvent event) {

		if (!FileTransfer.getInstance()
				.isSupportedType(event.currentDataType)) {
			return;
		}

		// Select and scroll feedback are added to the feedback the event already had.
		event.feedback |= DND.FEEDBACK_SELECT | DND.FEEDBACK_SCROLL;
		event.detail = DND.DROP_COPY;
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * If the filetransfer is supported, will attempt to create a new image
	 * attachment to the current recipe from the source image the user dropped
	 * into the RecipeEditor.
	 * </p>
	 * 
	 * @see org.eclipse.swt.dnd.DropTargetListener#drop(org.eclipse.swt.dnd.
	 *      DropTargetEvent)
	 */
	@Override
	public final void drop(final DropTargetEvent event) {

		// don't do anything if the filetransfer is not supported
		if (!FileTransfer.getInstance()
				.isSupportedType(event.currentDataType)) {
			return;
		}

		// get a reference to the dropped source data
		final Object data = event.data;

		// don't do anything if the data is null
		if (data == null) {
			return;
		}

		// get the array of objects that were dropped
		if (data instanceof String[]) {
			final String[] array = (String[]) event.data;

			// Only the first dropped file is used; others are ignored.
			if (array.length == 0) {
				return;
			}

			// get the first file in the list
			final File file = new File(array[0]);

			// A missing path is ignored without telling the user.
			if (file.exists()) {

				// holds the id of the recipe, or 0 if the recipe
				// has no id yet
				long ownerId = 0;

				if (editor.recipe.getId() != null) {
					ownerId = editor.recipe.getId().longValue();
				}

				final long typeId =
						MediaType2.toTypeId(MediaType2.RECIPE);

				final MediaService mediaService =
						ServiceFactory.getInstance().getMediaService();

				Media media =
						mediaService.findImage(ownerId, typeId);

				// An existing image for this owner and type is reused so the new file replaces it
				// rather than adding another.
				if (media == null) {
					media = new Media();
				}

				// set the media-type of the target image
				media.setMediaType(MediaType.IMAGE);

				PSVHandler.attachFile(MediaType.IMAGE, file, editor
						.getSite().getShell(), editor, editor.recipe,
						ownerId, typeId, media, editor.recipe.getId() == null);
			}
		}
	}
}

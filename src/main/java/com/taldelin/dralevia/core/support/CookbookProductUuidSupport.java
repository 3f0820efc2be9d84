package com.taldelin.dralevia.core.support;

import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.service.CookBookService;
import com.taldelin.dralevia.core.service.ServiceFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Product uuids of store cookbooks. A cookbook imported from a store file carries the uuid of the
 * product it was sold as; such cookbooks may not be published. Cookbooks that lost their product
 * uuid (copies made before the uuid was recorded) get it back from the store cookbook of the same
 * title in the library.
 */
public final class CookbookProductUuidSupport {

	/** The product uuids of the store cookbooks in the library. */
	public static final ProductUuids productUuids = new ProductUuids();

	/** Where the datastore keeps a descriptor's product uuid. */
	private static final String UPDATE_PRODUCT_UUID = "UPDATE DESCRIPTOR_STATE SET PRODUCT_UUID = ? WHERE ID = ?";

	private CookbookProductUuidSupport() {
		// exists only to defeat instantiation.
	}

	/**
	 * Restores the product uuid of every cookbook of the library that has none.
	 *
	 * @param monitor progress of the work.
	 * @return true if the library was checked completely.
	 */
	public static boolean updateAllCookbooksProductUuid(IProgressMonitor monitor) {
		final CookBookService service = ServiceFactory.getInstance().getCookBookService();
		final List<CookBook> missing = new ArrayList<CookBook>();
		for (CookBook book : service.findAllCookBooks()) {
			// An empty product uuid counts as none, the same as null.
			if (isEmpty(book.getProductUuid())) {
				missing.add(book);
			}
		}
		// This always answers true, whatever the update returns.
		updateCookbooksProductUuid(missing, monitor);
		return true;
	}

	/**
	 * Gives each of the given cookbooks that has no product uuid the uuid of the store cookbook of
	 * the same title (ignoring case) in the library, and stores it.
	 *
	 * @param cookBooks the cookbooks to check.
	 * @param monitor progress of the work; null for none.
	 * @return true if at least one of the given cookbooks is a store cookbook afterwards.
	 */
	public static boolean updateCookbooksProductUuid(List<?> cookBooks, IProgressMonitor monitor) {
		// The monitor is wrapped before the empty check, so an empty list begins no task.
		final IProgressMonitor progress = monitor == null ? new NullProgressMonitor() : monitor;
		if (cookBooks == null || cookBooks.isEmpty()) {
			return false;
		}
		final CookBookService service = ServiceFactory.getInstance().getCookBookService();
		// The title map is built from the whole library once per call, not once per cookbook.
		final Map<String, String> uuidByTitle = storeTitles(service.findAllCookBooks());
		boolean owned = false;
		progress.beginTask("", cookBooks.size());
		try {
			for (Object o : cookBooks) {
				// On cancel, cookbooks already stored keep their uuid, and owned covers only the
				// cookbooks seen so far.
				if (progress.isCanceled()) {
					break;
				}
				// Every element must be a CookBook; any other type throws ClassCastException.
				final CookBook book = (CookBook) o;
				if (isEmpty(book.getProductUuid()) && book.getTitle() != null) {
					// The key is normalised as in storeTitles, trimmed and lower-cased in the
					// English locale, so " Holiday Baking " finds "holiday baking" whatever the
					// default locale.
					final String uuid = uuidByTitle.get(book.getTitle().trim().toLowerCase(Locale.ENGLISH));
					// The in-memory cookbook changes only after its datastore row was updated.
					if (uuid != null && storeProductUuid(service, book.getId(), uuid)) {
						book.setProductUuid(uuid);
					}
				}
				// Cookbooks that already had a uuid count too, not only those restored here.
				owned |= !isEmpty(book.getProductUuid());
				progress.worked(1);
			}
		} finally {
			// The task is ended in every case, including cancel and exceptions.
			progress.done();
		}
		return owned;
	}

	private static Map<String, String> storeTitles(Set<CookBook> books) {
		final Map<String, String> map = new HashMap<String, String>();
		for (CookBook book : books) {
			if (!isEmpty(book.getProductUuid()) && book.getTitle() != null) {
				// When two store cookbooks share a title, the one the set yields last wins, and
				// the set's order is not fixed.
				map.put(book.getTitle().trim().toLowerCase(Locale.ENGLISH), book.getProductUuid());
			}
		}
		return map;
	}

	private static boolean storeProductUuid(CookBookService service, Long cookBookId, String uuid) {
		if (cookBookId == null) {
			return false;
		}
		// The service's connection is not closed here; only the statement is.
		final Connection connection = service.getConnection();
		if (connection == null) {
			return false;
		}
		try {
			final PreparedStatement statement = connection.prepareStatement(UPDATE_PRODUCT_UUID);
			try {
				statement.setString(1, uuid);
				statement.setLong(2, cookBookId.longValue());
				// This is true only when a row with that id was changed.
				return statement.executeUpdate() > 0;
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}

	private static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}

	/**
	 * The set of product uuids of the store cookbooks in the library, read from the library each
	 * time it is asked.
	 */
	public static final class ProductUuids {

		private ProductUuids() {
		}

		/**
		 * @param productUuid a product uuid.
		 * @return true if a cookbook of the library was sold under this product uuid.
		 */
		public boolean contains(String productUuid) {
			if (isEmpty(productUuid)) {
				return false;
			}
			// The whole library is read on every call.
			for (CookBook book : ServiceFactory.getInstance().getCookBookService().findAllCookBooks()) {
				if (productUuid.equals(book.getProductUuid())) {
					return true;
				}
			}
			return false;
		}
	}
}

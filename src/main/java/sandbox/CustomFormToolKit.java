package sandbox;

import com.taldelin.dralevia.core.support.PlatformSupport;

import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Forms toolkit of the dialogs and master/details pages: the program's theme colours and Tahoma
 * fonts on labels, buttons and sections, bordered text fields, and spinners.
 */
public class CustomFormToolKit extends FormToolkit {

	/** Font of form titles; the same on every platform. */
	private static final FontData TITLE_FONT = new FontData("Tahoma", 14, SWT.BOLD);

	private final Color foreground;
	private final Color background;
	private final FontRegistry fonts;

	/**
	 * @param display the display the widgets are made on.
	 */
	public CustomFormToolKit(final Display display) {
		super(display);
		foreground = new Color(display, new RGB(54, 112, 200));
		background = new Color(display, new RGB(234, 241, 253));
		fonts = new FontRegistry(display);
		// Windows gets 8 point text, other platforms 10 point.
		final int size = PlatformSupport.isWin() ? 8 : 10;
		fonts.put("label", new FontData[] { new FontData("Tahoma", size, SWT.NORMAL) });
		fonts.put("button", new FontData[] { new FontData("Tahoma", size, SWT.NORMAL) });
		fonts.put("section", new FontData[] { new FontData("Tahoma", size, SWT.BOLD) });
	}

	/**
	 * @return the font data of form titles.
	 */
	public static FontData getTitleFD() {
		return TITLE_FONT;
	}

	@Override
	public Label createLabel(final Composite parent, final String text) {
		return createLabel(parent, text, SWT.NONE);
	}

	@Override
	public Label createLabel(final Composite parent, final String text, final int style) {
		final Label label = super.createLabel(parent, text, style);
		label.setForeground(foreground);
		label.setFont(fonts.get("label"));
		return label;
	}

	@Override
	public Button createButton(final Composite parent, final String text, final int style) {
		final Button button = super.createButton(parent, text, style);
		button.setFont(fonts.get("button"));
		return button;
	}

	@Override
	public Text createText(final Composite parent, final String value) {
		return createText(parent, value, SWT.SINGLE);
	}

	@Override
	public Text createText(final Composite parent, final String value, final int style) {
		// every text field gets a border
		return super.createText(parent, value, style | SWT.BORDER);
	}

	@Override
	public Section createSection(final Composite parent, final int style) {
		final Section section = super.createSection(parent, style);
		if ((style & Section.TITLE_BAR) != 0) {
			section.setTitleBarForeground(foreground);
			section.setTitleBarBackground(background);
		}
		section.setFont(fonts.get("section"));
		return section;
	}

	@Override
	public Label createSeparator(final Composite parent, final int style) {
		final Label label = super.createSeparator(parent, style);
		label.setForeground(foreground);
		return label;
	}

	/**
	 * Creates a bordered spinner fitted to the form.
	 *
	 * @param parent the parent composite.
	 * @param style the SWT style; SWT.BORDER is always added.
	 * @return the spinner.
	 */
	public Spinner createSpinner(final Composite parent, final int style) {
		final Spinner spinner = new Spinner(parent, style | SWT.BORDER);
		adapt(spinner, true, false);
		return spinner;
	}

	@Override
	public void dispose() {
		super.dispose();
		foreground.dispose();
		background.dispose();
		for (final String key : fonts.getKeySet()) {
			fonts.get(key).dispose();
		}
	}
}

package dravetro.guisw;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A combination of a slider & a text field which both control a value
 *
 */
public class ValueSlider extends JPanel
{

	private static final long serialVersionUID = 1L;

	/**  color normal background of the text field */
	private Color originalBackground;

	/**  the slider */
	private JSlider slider;

	/**  the text field */
	private JTextField text;

	/**  flag if currently updating the slider due to text input, so slider change events need to be ignored */
	private boolean inUpdate;

	/**
	 * Converts a value to its text representation
	 *
	 */
	public interface ValueToText
	{
		/** convert value to text representation */
		String toText(int value);
	}

	/**
	 * Converts a text representation to a value
	 *
	 */
	public interface TextToValue
	{
		/** convert text representation to (valid) value */
		int toValue(String text) throws NumberFormatException;
	}

	/**
	 * Create new instance with an initial value
	 * @param info   description of the slider
	 * @param start  minimum value
	 * @param end    maximum value
	 * @param init   initial value
	 */
	public ValueSlider(String info, int start, int end, int init, ValueToText valueToText, TextToValue textToValue)
	{
		super(new BorderLayout());
		add(new JLabel(info), BorderLayout.WEST);
		slider = new JSlider(start, end, init);
		text = new JTextField(5);
		text.setText(valueToText.toText(init));
		add(slider, BorderLayout.CENTER);
		add(text, BorderLayout.EAST);
		originalBackground = text.getBackground();

		slider.addChangeListener(e -> {
			if (!inUpdate)
				text.setText(valueToText.toText(slider.getValue()));
		});

		text.getDocument().addDocumentListener(new DocumentListener()
		{
			@Override
			public void removeUpdate(DocumentEvent e) { update(); }
			@Override
			public void insertUpdate(DocumentEvent e) { update(); }
			@Override
			public void changedUpdate(DocumentEvent e) { update(); }

			/**  check current text for validity & update slider */
			private void update()
			{
				try
				{
					int nv = textToValue.toValue(text.getText());
					inUpdate = true;
					slider.setValue(nv);
					inUpdate = false;
					text.setBackground(originalBackground);
				}
				catch (NumberFormatException ex)
				{
					text.setBackground(Color.RED);
				}
			}
		});
	}

	/**
	 * Get the current value
	 * @return the value
	 */
	public int getValue()
	{
		return slider.getValue();
	}

	/**
	 * Set a new value
	 * @param n  new value
	 */
	public void setValue(int n)
	{
		slider.setValue(n);
	}

	/**
	 * Listen to value changes.
	 * @param l  change listener
	 */
	public void addChangeListener(ChangeListener l)
	{
		slider.addChangeListener(l);
	}

}

package cz.syrerio.app.view.form;

/**
 * One item of a form, as FormFragment checks, sends and resets it.
 */
public interface IFormView {

    /**
     * @return true when the form may not be sent while this item is empty
     */
    boolean isRequired();

    /**
     * @return true when the user has given no value
     */
    boolean isEmpty();

    /**
     * @return the item's label, as named in the required-field message
     */
    String getName();

    /**
     * Clears the user's value.
     */
    void reset();

    /**
     * @return this item's part of the sent text: one "label: value" line ending in a line break,
     * or an empty string when the item holds no input. FormFragment joins the parts with nothing
     * between them.
     */
    String getFormText();
}

/*
 * Holds five flags that the constructor sets once in final fields and that never change
 * afterwards; each getter returns one of them exactly as it was passed in.
 */
package cz.syrerio.app.service.register;

/**
 * Which optional register fields the app requires, and whether the email must be typed twice.
 */
public class RegisterRequiredData {

    private final boolean mName;
    private final boolean mPhone;
    private final boolean mBirthdate;
    private final boolean mAddress;
    private final boolean mEmailAgain;

    /**
     * The arguments are all booleans and are matched to the fields by position, so swapping two of
     * them still compiles and silently changes which flag each getter reports.
     */
    public RegisterRequiredData(boolean name, boolean phone, boolean birthdate, boolean address, boolean emailAgain) {
        mName = name;
        mPhone = phone;
        mBirthdate = birthdate;
        mAddress = address;
        mEmailAgain = emailAgain;
    }

    public boolean getName() {
        return mName;
    }

    public boolean getPhone() {
        return mPhone;
    }

    public boolean getBirthdate() {
        return mBirthdate;
    }

    public boolean getAddress() {
        return mAddress;
    }

    public boolean getEmailAgain() {
        return mEmailAgain;
    }
}

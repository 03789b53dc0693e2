package cz.syrerio.app.photoreporter.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;

import cz.syrerio.app.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One photo report: the picture, where and when it was taken, the reporter's description and the
 * mail fields. The address is never null; an empty string means no address yet.
 */
public class Report
{
    private Location mLocation;
    private String mAddress = "";
    private boolean mWrittenAddress = false;
    private Bitmap mBitmap;
    private File mFile;
    private Date mDate;
    private String mDescription = "";
    private String mEmailRecipient;
    private String mEmailSubject;

    public Location getLocation()
    {
        return mLocation;
    }

    public void setLocation(Location location)
    {
        mLocation = location;
    }

    public String getAddress()
    {
        return mAddress;
    }

    public void setAddress(String address)
    {
        mAddress = address != null ? address : "";
    }

    /**
     * True when the user typed the address instead of waiting for the found one.
     */
    public void setWrittenAddress(boolean writtenAddress)
    {
        mWrittenAddress = writtenAddress;
    }

    public Bitmap getBitmap()
    {
        return mBitmap;
    }

    public void setBitmap(Bitmap bitmap)
    {
        mBitmap = bitmap;
    }

    public File getFile()
    {
        return mFile;
    }

    public void setFile(File file)
    {
        mFile = file;
    }

    public Date getDate()
    {
        return mDate;
    }

    public void setDate(Date date)
    {
        mDate = date;
    }

    public void setDescription(String description)
    {
        mDescription = description;
    }

    public String getEmailRecipient()
    {
        return mEmailRecipient;
    }

    public void setEmailRecipient(String emailRecipient)
    {
        mEmailRecipient = emailRecipient;
    }

    public String getEmailSubject()
    {
        return mEmailSubject;
    }

    public void setEmailSubject(String emailSubject)
    {
        mEmailSubject = emailSubject;
    }

    /**
     * The report text, one item a line: description, address, GPS position, date and, when
     * given, the sender. Items that are not known are left out.
     */
    public String getReport(Context context, String emailFrom)
    {
        StringBuilder report = new StringBuilder();
        appendLine(report, context.getString(R.string.report_label_description), mDescription);
        appendLine(report, context.getString(mWrittenAddress ? R.string.report_label_address_written : R.string.report_label_address), mAddress);
        if (mLocation != null)
            appendLine(report, context.getString(R.string.report_label_gps), String.format(Locale.US, "%.6f, %.6f", mLocation.getLatitude(), mLocation.getLongitude()));
        if (mDate != null)
            appendLine(report, context.getString(R.string.report_label_date), new SimpleDateFormat("d. M. yyyy HH:mm", Locale.getDefault()).format(mDate));
        appendLine(report, context.getString(R.string.report_label_sender), emailFrom);
        return report.toString().trim();
    }

    private static void appendLine(StringBuilder report, String label, String value)
    {
        if (value != null && !value.trim().isEmpty())
            report.append(label).append(": ").append(value.trim()).append('\n');
    }
}

package cz.syrerio.app.photoreporter.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import cz.syrerio.app.photoreporter.model.Report;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Prepares the report picture: scales it down to at most MAX_SIDE pixels on its longer side and
 * stamps the date and address in a dark band along the bottom edge.
 */
public final class BitmapProcessing
{
    private static final int MAX_SIDE = 1920;

    private BitmapProcessing()
    {
    }

    /**
     * Returns a new mutable bitmap made from report.getBitmap(); the report's bitmap is left as it
     * is.
     */
    public static Bitmap process(Context context, Report report)
    {
        Bitmap source = report.getBitmap();
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(source.getWidth(), source.getHeight()));
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        Bitmap bitmap = Bitmap.createScaledBitmap(source, width, height, true).copy(Bitmap.Config.ARGB_8888, true);

        Date date = report.getDate() != null ? report.getDate() : new Date();
        String stamp = new SimpleDateFormat("d. M. yyyy HH:mm", Locale.getDefault()).format(date);
        if (!report.getAddress().isEmpty())
            stamp += "  " + report.getAddress();

        Canvas canvas = new Canvas(bitmap);
        float textSize = Math.max(12f, height / 40f);
        Paint band = new Paint();
        band.setColor(Color.argb(128, 0, 0, 0));
        canvas.drawRect(0, height - textSize * 1.8f, width, height, band);
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setColor(Color.WHITE);
        text.setTextSize(textSize);
        canvas.drawText(stamp, textSize / 2, height - textSize * 0.6f, text);
        return bitmap;
    }

    /**
     * Returns the bitmap turned clockwise by the given degrees.
     */
    public static Bitmap rotateImage(Bitmap source, int degrees)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
}

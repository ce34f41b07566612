/*
 * Static helpers shared across the app: Joda-Time date and time strings, sized photo URLs, age
 * text with language-dependent plural forms, device and Play Services checks, a Fresco bitmap
 * fetch, and small numeric and map helpers. Every photo URL overload follows one rule: a URL
 * already ending in .jpg, .png or .jpeg is returned unchanged, and any other URL gets a suffix
 * such as ".640x640". The display-based overload computes its suffix once and keeps it in a static
 * field, so all later calls share it. getNameAgeString builds on getYearsWithPostfix, which builds
 * on getYearsPostfix.
 */
package me.rentanex.prince;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.util.Log;
import android.view.Display;

import com.belmemex.datamanager.DataManager;
import com.belmemex.lightutils.model.Size;
import com.belmemex.lightutils.utils.U;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.rentanex.prince.model.User;

import org.joda.time.DateTime;

public final class Utils {

    /**
     * Used when no display is given, or when the size derived from the screen would exceed
     * MAX_BITMAP_SIZE on either side.
     */
    private static final String PHOTO_POSTFIX_MAX = ".2048x2048";
    public static final int MAX_BITMAP_SIZE = 2048;
    /**
     * Upper bound applied by the single-size getPhotoUrl overload; larger requests are clamped to
     * this.
     */
    public static final int MAX_PHOTO_SIZE = 750;
    /**
     * Set by the first display-based getPhotoUrl call and reused for the life of the process; a
     * null display on that first call fixes it at PHOTO_POSTFIX_MAX.
     */
    private static String mLargePhotoPostfix;

    private Utils() {
    }

    public static String getNowDate() {
        return getDate(DateTime.now());
    }

    public static String getNowTime() {
        return getTime(DateTime.now());
    }

    public static String getDate(DateTime dt) {
        // Zero-padded year.month.day, rendered in the DateTime's own time zone.
        return dt.toString("yyyy.MM.dd");
    }

    public static String getTime(DateTime dt) {
        // 24-hour clock with zero-padded hours and minutes.
        return dt.toString("HH:mm");
    }

    @NonNull
    public static String getPhotoUrl(String baseUrl, Display display) {
        // Only the first call computes the suffix, so a different display passed later has no
        // effect.
        if (mLargePhotoPostfix == null) {
            if (display != null) {
                final Size screenSize = U.getScreenRealSize(display);

                final int width = screenSize.getWidth();
                // Uses 45% of the real screen height. For example, a 1080x1920 screen gives a
                // height of 864 and the suffix ".1080x864"; the cast drops any fraction.
                final int height = (int) (screenSize.getHeight() * 0.45f);

				// If either side exceeds 2048, the fixed 2048x2048 suffix is used instead of a
				// scaled-down size.
				if (width <= MAX_BITMAP_SIZE && height <= MAX_BITMAP_SIZE) {
					mLargePhotoPostfix = "." + width + "x" + height;
				} else {
					mLargePhotoPostfix = PHOTO_POSTFIX_MAX;
				}
            } else {
                mLargePhotoPostfix = PHOTO_POSTFIX_MAX;
            }
        }

        String url = baseUrl;
        // URLs that already name an image file are left as they are. The check is case-sensitive,
        // so ".JPG" still gets the suffix.
        if (!baseUrl.endsWith(".jpg")
                && !baseUrl.endsWith(".png")
                && !baseUrl.endsWith(".jpeg")) {
            url += mLargePhotoPostfix;
        }

		U.log("photo url: " + url);

        return url;
    }

	@NonNull
	public static String getPhotoUrl(String baseUrl, @IntRange(to = MAX_BITMAP_SIZE) int size) {
		// Clamps to MAX_PHOTO_SIZE, so a request of 1000 yields ".750x750"; values of 750 or less
		// pass through unchanged.
		if (size > MAX_PHOTO_SIZE) {
			size = MAX_PHOTO_SIZE;
		}

		return getPhotoUrl(baseUrl, size, size);
	}

	@NonNull
	public static String getPhotoUrl(String baseUrl,
									 @IntRange(to = MAX_BITMAP_SIZE) int width,
									 @IntRange(to = MAX_BITMAP_SIZE) int height) {
		// Builds the same dotted suffix as the display-based overload, but from the caller's
		// sizes, with no caching and no clamping.
		final String postfix = "." + width + "x" + height;

		String url = baseUrl;
		if (!baseUrl.endsWith(".jpg")
				&& !baseUrl.endsWith(".png")
				&& !baseUrl.endsWith(".jpeg")) {
			url += postfix;
		}

		U.log("photo url: " + url);
		Log.i("prince-network", url);

		return url;
	}

	@NonNull
	public static String getPhotoUrl(String baseUrl) {
		// Passing a null display means a first call caches PHOTO_POSTFIX_MAX; if a suffix is
		// already cached, that value is used.
		return getPhotoUrl(baseUrl, null);
	}

	public static String getPart(String key, String value) {
        // The key is quoted but the value is inserted raw. getPart("age", "25") gives "age" : 25,
        // so a string value must already carry its own quotes.
        return "\"" + key + "\" : " + value;
    }

    public static boolean checkGooglePlayServiceAvailability(Context context) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(context);
        // Any status other than SUCCESS, including states that need an update or user action,
        // counts as unavailable.
        return result == ConnectionResult.SUCCESS;
    }

    public static boolean isEmulator() {
        // Matches build properties by heuristic. Because && binds tighter than ||, the brand and
        // device must both start with "generic" for that check to match.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")
                || "google_sdk".equals(Build.PRODUCT);
    }

    @NonNull
    public static String getNameAgeString(User user, Resources res) {
        return user == null ? null : user.getName() + ", " + getYearsWithPostfix(user.getAge(), res);
    }

    @StringRes
    public static String getYearsWithPostfix(int age, @NonNull Resources res) {
        return age + " " + getYearsPostfix(age, res);
    }

    @StringRes
    public static String getYearsPostfix(int age, @NonNull Resources res) {
        // Default for non-Russian locales: years1 only for exactly 1, and years2 for every other
        // age, including 0.
        @StringRes int postfix = age == 1 ? R.string.years1 : R.string.years2;

        final Locale current = res.getConfiguration().locale;
        final String locale = current.getLanguage();

        // Russian uses three plural forms, chosen from the last two digits of the age.
        if (locale.toUpperCase().equals("RU")) {
            int a = age % 100;
            // Endings 11 to 19 always take the third form; for example, 112 gives a = 12 and so
            // years3 rather than years2.
            if (a > 10 && a < 20) {
                return res.getString(R.string.years3);
            }
            // Otherwise the last digit decides: 21 gives years1, 23 gives years2, and 25 or 30
            // gives years3.
            int b = a % 10;
            switch (b) {
                case 1:
                    return res.getString(R.string.years1);
                case 2:
                case 3:
                case 4:
                    return res.getString(R.string.years2);
                default:
                    return res.getString(R.string.years3);
            }
        }

        return res.getString(postfix);
    }

    public static float pixelsToSp(@NonNull Context context, float px) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        // Divides by scaledDensity, which includes the user's font scale, so the result changes
        // when the system text size changes.
        return px / scaledDensity;
    }

    public static void loadFrescoBitmap(Context context, String url, BaseBitmapDataSubscriber subscriber) {
        ImageDecodeOptions decodeOptions = ImageDecodeOptions.newBuilder()
                .build();
        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(url))
                .setImageDecodeOptions(decodeOptions)
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                .build();

        ImagePipeline imagePipeline = Fresco.getImagePipeline();

        DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(request, context);
        // Callbacks run directly on whichever thread completes the fetch, not on the main thread,
        // so the subscriber has to switch threads before touching views.
        dataSource.subscribe(subscriber, CallerThreadExecutor.getInstance());
    }

    public static boolean needShowMyPhotos() {
        // Reads the user stored under the "User" key in DataManager.
        User user = DataManager.getInstance().load("User", User.class);

        // True only for users still in the "NEW" status who have no photos.
        return user.getStatus().equals("NEW") && (user.getPhotos() == null || user.getPhotos().size() == 0);
    }

    public static boolean isCallable(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY limits the query to activities that accept the default category, as
        // startActivity would. The method returns true when at least one activity resolves.
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the maker when the model string already starts with it; the comparison
        // is case-sensitive.
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    @NonNull
    public static String getVersionStr() {
        return "v0.5(10459)";
    }

    public static String getAndroidVersionNumbers() {
        return Build.VERSION.RELEASE;
    }

    public static boolean contains(int from, int to, int value) {
        // Both bounds are inclusive, so contains(1, 5, 5) is true; a range where from > to always
        // returns false.
        return value >= from && value <= to;
    }

    public static boolean contains(float from, float to, float value) {
        return value >= from && value <= to;
    }

    public static boolean allAbsValuesSmallerThan(List<Float> values, float thanX) {
        boolean allSmaller = true;
        for (float value : values) {
            // A value equal to thanX still passes, and an empty list returns true.
            if (Math.abs(value) > thanX) {
                allSmaller = false;
                break;
            }
        }
        return allSmaller;
    }

	public static Map<String, String> map(String... properties) {
		final Map<String, String> realProps = new HashMap<>();
		// Arguments are read as key, value pairs. With an odd count the last argument is ignored,
		// and a repeated key keeps its later value.
		for (int i = 0; i < properties.length / 2; i++) {
			realProps.put(properties[i * 2], properties[i * 2 + 1]);
		}
		return realProps;
	}
}

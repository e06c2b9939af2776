package com.example.hmo.bns.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.core.util.PatternsCompat;

import com.example.hmo.bns.R;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class for BNS application.
 */
public class Utils {

    /**
     * Function that check url string characteristics and returns the result as a
     * boolean value.
     *
     * @param input the string to be evaluated
     * @return returns true if the parameter hold all the criteria for a url, false
     * otherwise
     */
    public static boolean extractUrl(String input) {

        // check if it contains all the characters used in a url. if not will return
        // false
        Pattern validCharacters = Pattern.compile("[^a-z0-9/.]", Pattern.CASE_INSENSITIVE);
        // Any character besides letters, digits, '/' and '.' fails, so schemes with ':' fail too.
        Matcher check = validCharacters.matcher(input);
        boolean hasInvalidCharacters = check.find();

        // check if it contains dot(s) (if there are none, it will fail)
        int preExtensionDotPosition = input.lastIndexOf(".");
        boolean validDomain = preExtensionDotPosition != -1;

        // check characters before dot (if there are two dots in a row, or nothing before the
        // dot, it will fail)
        boolean validTLD = true;
        if (!hasInvalidCharacters && preExtensionDotPosition != -1) {
            validTLD = preExtensionDotPosition > 0 && input.charAt(preExtensionDotPosition - 1) != '.';
        }

        // checks if there are at least 2 characters after the last dot (if there are
        // not, it will fail)
        boolean validTLDLength = input.length() > preExtensionDotPosition + 2;

        // submit results
        return (!hasInvalidCharacters && validDomain && validTLD && validTLDLength
                && validTLD(input.substring(preExtensionDotPosition)));
    }

    /**
     * get base domain from a given url(e.g. l.facebook.com) by removing any subdomain
     *
     * @param url url to extract the base domain from
     * @return the base domain
     */
    public static String getBaseDomain(String url) {
        String host = getHost(url);

        int startIndex = 0;
        // Walks dots until only the last dot is ahead; "l.facebook.com" gives startIndex 2 and
        // returns "facebook.com".
        int nextIndex = host.indexOf('.');
        int lastIndex = host.lastIndexOf('.');
        while (nextIndex < lastIndex) {
            startIndex = nextIndex + 1;
            nextIndex = host.indexOf('.', startIndex);
        }
        if (startIndex > 0) {
            return host.substring(startIndex);
        } else {
            return host;
        }
    }

    /**
     * Return the given url without its scheme(http,https) and without a trailing '/'.
     *
     * @param url Valid url or domain name
     * @return The url without scheme, or an empty string for a null, empty or "null" url
     */
    public static String getDomain(String url) {
        if (url == null || url.isEmpty() || url.equals("null"))
            return "";

        // remove scheme(http,https..) from the url; a plain domain has none to remove
        String urlWithoutScheme = url.contains("://") ? url.substring(url.indexOf("://") + 3) : url;
        if (urlWithoutScheme.contains("/")) {
            char lastChar = urlWithoutScheme.charAt(urlWithoutScheme.length() - 1);
            /*
             *
             * We have an ending '/' we needs to remove the ending '/'
             */
            if (lastChar == '/') {
                // Only one trailing '/' is removed; "a.b//" becomes "a.b/".
                urlWithoutScheme = urlWithoutScheme.substring(0, urlWithoutScheme.lastIndexOf("/"));
            }
        }

        return urlWithoutScheme;
    }

    /***
     * Check if the given url is a fully formed url, if not form it by concatenating
     * the root and url
     *
     * @param rootUrl  - The baseUrl
     * @param crawlUrl - The given url for checking
     * @return A well formed url
     */
    public static String getFullLink(String rootUrl, String crawlUrl) {
        // Only root-relative links starting with '/' are joined; other relative forms are returned
        // unchanged.
        return crawlUrl.startsWith("/") ? rootUrl + crawlUrl : crawlUrl;
    }

    /**
     * Fetch the host name part of a url(For e.g https://www.site.example/path/com?q=73636)
     * The host will be -> www.site.example
     *
     * @param url Valid url to extract host name from
     * @return The host string from a url
     */
    public static String getHost(String url) {
        if (url == null || url.length() == 0) {
            return "";
        }
        // Without "//" the whole string is treated as starting at the host.
        int doubleSlashIndex = url.indexOf("//");
        if (doubleSlashIndex == -1) {
            doubleSlashIndex = 0;
        } else {
            doubleSlashIndex += 2;
        }
        int nextSlashIndex = url.indexOf('/', doubleSlashIndex);
        int nextColonIndex = url.indexOf(':', doubleSlashIndex);
        int end;
        if (nextSlashIndex >= 0) {
            // A colon before the first slash marks a port, so "h.example:80/x" gives "h.example".
            if (nextColonIndex > 0 && nextColonIndex < nextSlashIndex) {
                end = nextColonIndex;
            } else {
                end = nextSlashIndex;
            }
        } else {
            if (nextColonIndex > 0) {
                end = nextColonIndex;
            } else {
                end = url.length();
            }
        }
        return url.substring(doubleSlashIndex, end);

    }

    /**
     * Returns the scheme(https,http..) from a given url(https://www.site.example/) The
     * scheme will be https
     *
     * @param url - Valid url to extract scheme from
     * @return The Scheme, If a null, empty or "null" url is passed a {@linkplain Scheme#NON} will
     * be returned
     */
    public static Scheme getScheme(String url) {
        if (url == null || url.isEmpty() || url.equals("null"))
            return Scheme.NON;
        // Needs a '/' in the url and a ':' before the last one, or substring throws.
        String urlWithoutScheme = url.substring(0, url.lastIndexOf("/"));

        //extract scheme
        String scheme = urlWithoutScheme.substring(0, urlWithoutScheme.indexOf(":"));
        return Scheme.fromString(scheme);

    }

    public static View getView(@NonNull ViewGroup parent, @LayoutRes int layoutRes) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
    }

    /**
     * Checks whether number is a valid phone number or not
     *
     * @param phoneNumber phone number to check
     * @param countryNumber the country to check phone number against
     *
     * @return true if a valid phone number false otherwise
     */
    public static boolean isValidPhoneNumber(String phoneNumber, String countryNumber) {
        boolean isValidNumber = false;

        // instance of phone number utility
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber phone;

        try {
            // check whether the phone number is valid and parsable
            phone = phoneNumberUtil.parse(phoneNumber, countryNumber);
            isValidNumber = phoneNumberUtil.isValidNumber(phone);

        } catch (NumberParseException e) {
            e.printStackTrace();

        }

        return isValidNumber;
    }

    /**
     * Checks whether the given input is a valid sms code
     *
     * @param code actual sms code
     *
     * @return true if a valid sms code false otherwise
     */
    public static boolean isValidSmsCode(String code) {
        // check whether number is six digits and is a number
        return (code.length() == 6) &&
                code.matches("\\d+");
    }

    /**
     * Checks whether the given input is a valid url or not
     *
     * @param url the input url
     *
     * @return true if a valid url false otherwise
     */
    public static boolean isValidUrl(String url) {

        return PatternsCompat.WEB_URL.matcher(url).matches();
    }

    /**
     * @param items - Items to be used to initialize a list
     * @param <E>   - Generic for list
     * @return - A modifiable list with the content copied from the passed in items
     */
    @SafeVarargs
    public static <E> List<E> of(E... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    /**
     * Replaces the http scheme of a url with https
     * (For e.g http://www.site.example/path/com?q=73636 becomes
     * https://www.site.example/path/com?q=73636)
     *
     * @param url Valid url whose scheme is to be replaced
     * @return The url with scheme set to https if it was http, the url unchanged otherwise
     */

    public static String replaceHttp(String url) {
        if (url == null || url.isEmpty() || url.equals("null"))
            return "";

        String urlWithoutScheme = url.substring(0, url.lastIndexOf("/"));
        // Compares with the scheme's toString, so that must be the lowercase scheme text for a
        // match.
        if (urlWithoutScheme.substring(0, urlWithoutScheme.indexOf(":")).equals(
                Scheme.HTTP.toString())) {
            // Only the scheme prefix is replaced; the rest of the url is kept as it is.
            return Scheme.HTTPS.toString() + url.substring(Scheme.HTTP.toString().length());
        }


        return url;
    }

    /**
     * Format long number and indicate whether they are thousands or millions by adding
     * a suffix
     *
     * @param number a long number to be formatted
     * @return String representation of the number with a suffix
     */
    public static String showNumber(Context context, long number) {
        long thousandMark = 1000;
        long millionsMark = 1000000;

        String member = context.getString(R.string.text_member);
        // Zero and one use the singular label; only values above one are plural.
        if (number > 1)
            member = context.getString(R.string.text_members);

        String thousand = context.getString(R.string.text_k);
        String million = context.getString(R.string.text_m);

        if (number >= millionsMark) {
            // One decimal place: 1,250,000 gives "1.3" plus the million suffix; 1,000 gives "1"
            // plus the thousand suffix.
            return new DecimalFormat("##.#").format((double) number / millionsMark) + million + " " + member;
        } else if (number >= thousandMark) {
            double result = number;
            return new DecimalFormat("##.#").format(result / (double) thousandMark) + thousand + " " + member;
        }

        return number + " " + member;
    }

    /**
     * Function checks top level domain of a string and returns a boolean value
     *
     * @param s the string to be evaluated
     * @return return true if the string holds only letters, digits, '/' and '.', false otherwise
     */
    public static boolean validTLD(String s) {
        boolean valid = false;

        Pattern validCharacters = Pattern.compile("[^a-z0-9/.]", Pattern.CASE_INSENSITIVE);
        Matcher check = validCharacters.matcher(s);

        // An empty string passes, since find() finds nothing.
        if (!check.find()) {
            valid = true;
        }

        return valid;
    }

}

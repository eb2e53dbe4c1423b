/*
 * Decides whether a TLS peer's certificate covers a given host, acting as a HostnameVerifier.
 * verify takes the first peer certificate from the session and passes it to verifyHost. verifyHost
 * checks IP-literal hosts against the certificate's IP-address subject alternative names and other
 * hosts against its DNS names through verifyHostName. getSubjectAltNamesOfType does the extraction
 * for both paths, and the class holds no state beyond the shared instance.
 */
package app.ui;

import okhttp3.internal.Util;

import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

/**
 * Verifies the hostname of a certificate.
 */
public final class CertificateHostnameVerifier implements HostnameVerifier {
    /**
     * The singleton instance.
     */
    public static final CertificateHostnameVerifier instance = new CertificateHostnameVerifier();

    /**
     * Verify whether the host name is an acceptable match for a certificate.
     * @param host the host name to verify
     * @param certificate the certificate to match the host against
     *
     * @return {@code true} if {@code host} is an acceptable match for {@code cert}
     */
    public boolean verifyHost(String host, X509Certificate certificate) {
        // IP literals are compared case-insensitively and only against type-7 (IP address)
        // entries; the certificate's common name is not consulted on either path.
        if (Util.canParseAsIpAddress(host)) {
            final List<String> altNames = getSubjectAltNamesOfType(certificate, 7);
            final int altNamesSize = altNames.size();
            for (int i = 0; i < altNamesSize; ++i) {
                final String ip = altNames.get(i);
                final boolean equal = host.equalsIgnoreCase(ip);
                if (equal) {
                    return true;
                }
            }
        } else {
            // Lowercased once here with a fixed locale, so each comparison in verifyHostName sees
            // the same case; the pattern is lowercased there.
            final String h = host.toLowerCase( Locale.US );

            // Type-2 entries are DNS names; the first one that matches ends the loop with true.
            final List<String> altNames = getSubjectAltNamesOfType(certificate, 2);

            for( String altName : altNames )
            {
                if( verifyHostName( h, altName ) )
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Collects the string values whose GeneralName tag equals type, skipping malformed entries. It
     * returns an empty list when the certificate has no alternative names or they cannot be
     * parsed, so callers can loop without null checks.
     */
    public static List<String> getSubjectAltNamesOfType( X509Certificate certificate, int type )
    {
        ArrayList<String> names = new ArrayList<String>();
        try
        {
            Collection<?> entries = certificate.getSubjectAlternativeNames();
            if( entries == null )
            {
                return Collections.emptyList();
            }
            for( Object o : entries )
            {
                // Each entry is a list whose first element is the tag and whose second is the
                // value; null or shorter entries are skipped rather than failing.
                List<?> entry = (List<?>) o;
                if( entry == null || entry.size() < 2 )
                {
                    continue;
                }
                Integer altNameType = (Integer) entry.get( 0 );
                if( altNameType == null )
                {
                    continue;
                }
                if( altNameType.intValue() == type )
                {
                    // For tags 2 and 7 the value is a String; null values are dropped.
                    String s = (String) entry.get( 1 );
                    if( s != null )
                    {
                        names.add( s );
                    }
                }
            }
            return names;
        }
        catch( CertificateParsingException cpe )
        {
            return Collections.emptyList();
        }
    }

    /**
     * Puts IP entries first, then DNS entries, into a list presized to their combined count.
     */
    public static List<String> getAllSubjectAltNames( X509Certificate certificate )
    {
        List<String> ipNames = getSubjectAltNamesOfType( certificate, 7 );
        List<String> dnsNames = getSubjectAltNamesOfType( certificate, 2 );
        ArrayList<String> result = new ArrayList<String>( ipNames.size() + dnsNames.size() );
        result.addAll( ipNames );
        result.addAll( dnsNames );
        return result;
    }

    /**
     * Rejects empty names, and names starting with a dot or ending with two dots, before any
     * matching.
     */
    private static boolean verifyHostName(String hostName, String pattern) {
        if ( hostName == null || hostName.length( ) == 0 || (hostName.startsWith(".")) || (hostName.endsWith(".."))) {
            return false;
        }
        if ( pattern == null || pattern.length( ) == 0 || (pattern.startsWith(".")) || (pattern.endsWith(".."))) {
            return false;
        }

        // make both names absolute by appending a trailing dot
        if( !hostName.endsWith( "." ) )
        {
            hostName = hostName + ".";
        }
        if( !pattern.endsWith( "." ) )
        {
            pattern = pattern + ".";
        }
        // Only the pattern is lowercased here; hostName arrives lowercased from verifyHost, its
        // only caller.
        pattern = pattern.toLowerCase( Locale.US );

        if( !pattern.contains( "*" ) )
        {
            // Without a wildcard the absolute names must be equal, so the pattern "Example.com"
            // and the host "example.com." match after normalising.
            return hostName.equals( pattern );
        }

        // only a single leading "*." wildcard is accepted
        if( !pattern.startsWith( "*." ) || pattern.indexOf( '*', 1 ) != -1 )
        {
            return false;
        }
        // A host shorter than the pattern cannot fill the wildcard, and a bare "*." would match
        // everything. For example, host "example.com." (12 chars) fails against "*.example.com."
        // (14 chars).
        if( hostName.length( ) < pattern.length( ) || "*.".equals( pattern ) )
        {
            return false;
        }

        // The suffix keeps its leading dot, e.g. ".example.com.", so "badexample.com." does not
        // end with it.
        String suffix = pattern.substring( 1 );
        if( !hostName.endsWith( suffix ) )
        {
            return false;
        }

        // the wildcard may cover only one label
        int prefixLength = hostName.length( ) - suffix.length( );
        // For example, "a.example.com." (14 chars) minus the suffix (13) gives prefixLength 1 with
        // no dot before index 0, so it matches. "b.a.example.com." gives prefixLength 3 and finds
        // a dot at index 1, so it fails.
        if( prefixLength > 0 && hostName.lastIndexOf( '.', prefixLength - 1 ) != -1 )
        {
            return false;
        }

        return true;
    }

    @Override
    public boolean verify(String host, SSLSession session) {
        try {
            // Only the first peer certificate, the peer's own, is checked; an SSLException such as
            // an unverified peer yields false.
            final Certificate[] certs = session.getPeerCertificates();
            final X509Certificate x509 = (X509Certificate) certs[0];
            return verifyHost(host, x509);
        } catch (SSLException e) {
            return false;
        }
    }
}

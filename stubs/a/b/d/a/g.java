/*
 * Stand-in for the support library class that HtmlDialog extends under the packed name
 * a.b.d.a.g; nothing of it is called.
 */
package a.b.d.a;

public class g {
}

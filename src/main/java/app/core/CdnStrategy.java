/*
 * Declares five plain enum constants, with no fields, constructors or methods.
 */
package app.core;

public enum CdnStrategy {
    STANDARD,
    MCDN,
    REGIONAL_MCDN,
    BAIDU_PCDN,
    BARE_IP
}

/*
 * Declares an empty public class with no fields or methods.
 */
package com.veltetix.llhb.market.fragment.DiscoveryPage;

public class test {
}

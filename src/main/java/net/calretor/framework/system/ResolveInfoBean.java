package net.calretor.framework.system;

/**
 * Value type of Manager's resultMapBean map; Manager declares the map and never fills it.
 */
public class ResolveInfoBean {
}

package net.calretor.bridge.models.request.twitter;

/**
 * Tweet length rules. The counting (URLs at their shortened length, and so on) is done by the
 * twitter-text library's Validator.
 */
public class Validator extends com.twitter.Validator {
}

/*
 * Rule that holds when the device is subscribed to at least one channel whose name appears in the
 * rule's name list; only the IN operator can ever match.
 */
package com.wellevik.rules;

import com.wellevik.models.Channel;

import java.util.List;

public class ChannelListRule extends SimpleRule<List<Channel>, List<String>> {

    public ChannelListRule(Property<List<Channel>> property, Operator operator, List<String> value) {
        super(property, operator, value);
    }

    @Override
    public boolean isSatisfied() {
        if (getOperator() == Operator.IN) {
            final List<Channel> propertyValue = getProperty().getValue();
            final List<String> ruleValue = getValue();

            // Nested scan that returns true on the first name match, so an empty list on either
            // side yields false.
            for (String channelName : ruleValue) {
                for (Channel subscribedChannel : propertyValue) {
                    if (channelName.equals(subscribedChannel.getName())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }
}

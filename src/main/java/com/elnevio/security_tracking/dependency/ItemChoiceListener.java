package com.elnevio.security_tracking.dependency;

/**
 * Told which list item was chosen and at which position.
 */
public interface ItemChoiceListener {
    void ItemChoosed(Object object, int pos);
}

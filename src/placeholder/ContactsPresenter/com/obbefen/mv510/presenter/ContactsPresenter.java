package com.obbefen.mv510.presenter;

import com.obbefen.mv510.events.FAEContactInfoEvent;
import com.obbefen.mv510.iview.ContactsView;

/**
 * PLACEHOLDER, built only while the real ContactsPresenter does not exist (pom.xml profile
 * "placeholder-ContactsPresenter"): lets EventBusIndex compile before the `alarms` helper's class lands.
 */
public class ContactsPresenter extends BasePresenter<ContactsView> {
    public ContactsPresenter(ContactsView view) {
        super(view);
    }

    public void onAcceptFAEContactInfoEvent(FAEContactInfoEvent event) {
    }
}

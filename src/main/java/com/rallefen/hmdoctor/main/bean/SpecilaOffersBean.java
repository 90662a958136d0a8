/*
 * Holds special-offer data from a response parsed by xUtils through RallefenParser, either as a
 * list under specilaOffers or as a single item under specialOffer.
 */
package com.rallefen.hmdoctor.main.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.ArrayList;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = RallefenParser.class)
public class SpecilaOffersBean extends ReturnBase {
/**
 * The two fields are independent: a response may fill one, both or neither, and any that is not
 * set stays null.
 */
private ArrayList<SpecilaOffers> specilaOffers;
private SpecilaOffers specialOffer;

    public ArrayList<SpecilaOffers> getSpecilaOffers() {
        return specilaOffers;
    }

    public void setSpecilaOffers(ArrayList<SpecilaOffers> specilaOffers) {
        this.specilaOffers = specilaOffers;
    }

    public SpecilaOffers getSpecialOffer() {
        return specialOffer;
    }

    public void setSpecialOffer(SpecilaOffers specialOffer) {
        this.specialOffer = specialOffer;
    }
}

/*
 * Stand-in for the app's backend: the list of modules. Each module keeps its actions in its own
 * small class with a static register(ActionRegistry); a new module adds one line here (and its
 * data as a new list in seed.json, read with Store.table(name)).
 */
package com.rallefen.stubserver;

final class Modules {

    private Modules() {
    }

    static void registerAll(ActionRegistry r) {
        AccountActions.register(r);   // main: login, register, SMS codes, passwords, phone, profile
        SystemActions.register(r);    // main/common: version check, dictionaries, error logs
        FileActions.register(r);      // chat/common: uploads and downloads
        PageActions.register(r);      // HTML documents (agreement, rights and duties, app download)
        MeActions.register(r);        // main: home banner, Me tab, WeChat binding, scan login, QR codes, support, certificates
        ScheduleActions.register(r);  // main: clinic receive status, duty schedule, rehab receive settings
        PatientActions.register(r);   // main/healthcheck: my patients, adding patients, areas
        PayActions.register(r);       // pay/mem: bills, coupons, offers, pay requests and status
        ChatActions.register(r);      // chat/cc/csc: chat services, call-back, revoke, record checks
    }
}

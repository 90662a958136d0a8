/*
 * Stand-in for the app's backend: the list of modules. Each module keeps its actions in its own
 * small class with a static register(ActionRegistry); a new module adds one line here (and its
 * data in its own seed-<module>.json, read with Store.table(name)).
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
        RecoverActions.register(r);   // recover/reguidlib: rehab records, guidance, statistics, guidance library
        CommissionActions.register(r); // commission: wallet, withdrawals, bank cards, withdrawal password
        ClinicActions.register(r);    // clinic: online clinic, registration records, experts, case materials, older remote clinic
        ExpertActions.register(r);    // expertvisit: expert room queue, visit records, diagnoses, advice, prescriptions, templates, duty
        HospitalActions.register(r);  // zy/hospital: inpatient groups, stays, notices, discharge reminders, older patient list
        ConsultActions.register(r);   // consultation: remote consultation list, detail, experts, report, older request form
        RemoteActions.register(r);    // healthcare/remotebtype/remoteroom: home-care orders, remote B-ultrasound, remote ward rounds
        EcgActions.register(r);       // ecg: service packages, recorders, leases, reports, statistics
        MeetingActions.register(r);   // videomeeting/chat call: video meetings, templates, meeting entry, view flags, attendees page
        HealthActions.register(r);    // healthcheck: blood sugar / pressure / oxygen readings, history, deleting, ranges
    }
}

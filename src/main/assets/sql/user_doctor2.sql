/* user_doctor2: no schema change in version 2 */

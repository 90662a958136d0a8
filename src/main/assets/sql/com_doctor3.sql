/* com_doctor3: no schema change in version 3 */

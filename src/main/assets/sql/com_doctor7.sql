/* com_doctor7: no schema change in version 7 */

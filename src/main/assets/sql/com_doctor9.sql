/* com_doctor9: no schema change in version 9 */

/* com_doctor8: no schema change in version 8 */
